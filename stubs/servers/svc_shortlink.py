"""Stand-in for the short-link resolver (a service that can't be had here).

GET /shortlink/resolve?url=<short link> answers with a redirect (301, Location) to the address that
the short link's code (its last path segment) stands for in shortlinks.json; an unknown code is 404.
"""
import json
import os
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "shortlinks.json"), encoding="utf-8") as f:
    LINKS = json.load(f)


def handle(request):
    if request.path != "/shortlink/resolve":
        return None
    short = request.query.get("url", [""])[0]
    code = urlsplit(short).path.rstrip("/").rsplit("/", 1)[-1]
    target = LINKS.get(code)
    if not short or target is None:
        return 404, "application/json", json.dumps({"error": "unknown short link", "url": short}).encode()
    request.handler.send_response(301)
    request.handler.send_header("Location", target)
    request.handler.send_header("Content-Length", "0")
    request.handler.end_headers()
    return "upgraded"

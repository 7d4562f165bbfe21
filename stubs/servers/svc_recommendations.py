"""Stand-in for the recommendations service (Taboola; a service that can't be had here).

Under /recommendations/:
  GET recommendations.get?source.type=text|video&source.id=<asset id>&user.session=<s>&...
      up to four other assets of the content data set (content_data.json) of the same kind,
      picked by the source asset, in the answer {"id", "session", "list": [...]}; the session
      is the one sent, or a new one for "init"
  GET recommendations.notify-visible / recommendations.notify-click   acknowledged (empty answer)
"""
import json
import os
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "content_data.json"), encoding="utf-8") as f:
    ASSETS = [a for a in json.load(f)["assets"] if a.get("url")]
KINDS = {"text": ("text",), "video": ("video",)}


def param(request, name, default=""):
    return request.query.get(name, [default])[0]


def recommend(request, host):
    source_id = param(request, "source.id")
    kinds = KINDS.get(param(request, "source.type", "text"), ("text",))
    session = param(request, "user.session", "init")
    if session in ("", "init"):
        session = "s%08x" % zlib.crc32((source_id + param(request, "user.id")).encode())
    pool = [a for a in ASSETS if a.get("type") in kinds and a["id"] != source_id]
    pool.sort(key=lambda a: zlib.crc32((source_id + a["id"]).encode()))
    items = [{"id": "tbl-" + a["id"], "name": a.get("title") or a.get("headline"), "url": a["url"],
              "type": a["type"], "description": a.get("description", ""), "branding": a.get("publication", ""),
              "created": a.get("dateCreated", ""),
              "thumbnail": [{"url": "http://%s/content-api/images/%s.png?width=400&height=225" % (host, a["id"]),
                             "width": 400, "height": 225}]} for a in pool[:4]]
    return {"id": "r%08x" % zlib.crc32((source_id + session).encode()), "session": session, "list": items}


def handle(request):
    if not request.path.startswith("/recommendations/"):
        return None
    method = request.path[len("/recommendations/"):]
    if method == "recommendations.get":
        if not param(request, "source.id"):
            return 400, "application/json", b'{"error":"source.id is required"}'
        body = recommend(request, request.headers.get("Host", "localhost"))
        return 200, "application/json", json.dumps(body).encode()
    if method in ("recommendations.notify-visible", "recommendations.notify-click"):
        return 200, "application/json", b"{}"
    return 404, "application/json", b'{"error":"not found"}'

"""Stand-in for the newsletter sign-up service (a service that can't be had here).

POST /newsletter/subscribe with the app's sign-up request
  {"emailAddress", "businessUnitCode", "publicationLists": [{"listCode", "isSubscribedInd"}]}
answers with the subscriptions it recorded; an address that is not an e-mail address, or a
request without a list, is refused (400).
"""
import json
import re

EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
SUBSCRIBERS = {}


def handle(request):
    if request.path != "/newsletter/subscribe":
        return None
    if request.method != "POST":
        return 405, "application/json", b'{"error":"POST only"}'
    try:
        body = json.loads(request.body.decode() or "{}")
    except ValueError:
        return 400, "application/json", b'{"error":"not JSON"}'
    email = body.get("emailAddress") or ""
    lists = [l for l in (body.get("publicationLists") or []) if l and l.get("listCode")]
    if not EMAIL.match(email) or not lists:
        return 400, "application/json", json.dumps({"error": "invalid sign-up", "emailAddress": email}).encode()
    subscribed = SUBSCRIBERS.setdefault(email.lower(), set())
    for entry in lists:
        if entry.get("isSubscribedInd", True):
            subscribed.add(entry["listCode"])
        else:
            subscribed.discard(entry["listCode"])
    answer = {"emailAddress": email, "businessUnitCode": body.get("businessUnitCode"),
              "publicationLists": [{"listCode": c, "isSubscribedInd": True} for c in sorted(subscribed)]}
    return 200, "application/json", json.dumps(answer).encode()

"""Stand-in for the sign-in services (the Firefly gateway and web flow, GUP and the user service),
which are not rebuilt here: they answer as for a reader who is not signed in.

Under /user/:
  gup/user/ [?anonymous-id=...]  no session key: the anonymous reader (their anonymous id, or one
                                  made from the request); with a session key: 401, no such session
  gup/user/logout/               done (there is no session to end)
  gup/user/purchase/google       401: no signed-in reader to attach a purchase to
  gup/authenticate/, firefly/<flow>   the web flows: a page saying that signing in isn't
                                  available, with a link back to the app
  firefly/gateway/...            401: not signed in
  service                        {"statusCode": 401, "statusMessage": "not signed in"}
"""
import json
import zlib

NOT_SIGNED_IN = b'{"error":"not signed in"}'
PAGE = ("<html><body style='font-family:sans-serif;padding:16px'><h3>Sign in</h3>"
        "<p>Signing in isn't available on this machine.</p><p><a href='%s'>Back to the app</a></p></body></html>")


def handle(request):
    if not request.path.startswith("/user/"):
        return None
    rest = request.path[len("/user/"):]
    if rest.startswith("gup/user/"):
        sub = rest[len("gup/user/"):]
        if sub.startswith("logout"):
            return 200, "application/json", b"{}"
        if sub.startswith("purchase"):
            return 401, "application/json", NOT_SIGNED_IN
        if request.query.get("session-key"):
            return 401, "application/json", NOT_SIGNED_IN
        anonymous = request.query.get("anonymous-id", [None])[0] or "anon-%08x" % zlib.crc32(
            (request.headers.get("User-Agent", "") + request.handler.client_address[0]).encode())
        return 200, "application/json", json.dumps({"anonymousId": anonymous, "credentialType": "anonymous"}).encode()
    if rest.startswith("gup/authenticate"):
        return 200, "text/html", (PAGE % "app://login-cancel/").encode()
    if rest.startswith("firefly/gateway"):
        return 401, "application/json", NOT_SIGNED_IN
    if rest.startswith("firefly/"):
        return 200, "text/html", (PAGE % "app://close").encode()
    if rest == "service":
        return 200, "application/json", b'{"statusCode":401,"statusMessage":"not signed in"}'
    return 404, "application/json", b'{"error":"not found"}'

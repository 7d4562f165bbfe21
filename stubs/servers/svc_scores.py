"""Stand-in for the live scores feed and its socket (a service that can't be had here).

Under /scores/:
  GET leagues                   {"leagues": [...]}: the leagues of scores_teams.json
  GET events/<league>           today's games of the league (NativeScores): the teams of
                                scores_teams.json paired in order, each league scoring
                                `points` about every `every` seconds of play
  GET boxscore/<event key>      a small box-score page of the game
  WS  events/live               the live socket: the client sends {"subscribe": [event keys]} and
                                gets each game it follows (a LiveEvent) every few seconds
Every game runs an hour-long cycle (offset per game): before the start, then a score that grows
with the clock, then final. So scores change from one request to the next.
"""
import base64
import hashlib
import json
import os
import select
import struct
import time

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "scores_teams.json"), encoding="utf-8") as f:
    LEAGUES = json.load(f)
PUSH_SECONDS = 3
WS_MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"


def team(entry, score):
    name, key, record, rank = entry
    return {"name": name, "teamKey": key, "record": record, "rank": rank, "score": score}


def game(league, index, now, host):
    """The index-th game of the league today, as it stands at `now` (seconds)."""
    info = LEAGUES[league]
    day = time.strftime("%Y%m%d", time.gmtime(now))
    key = "%s-%s-%d" % (league.lower(), day, index)
    elapsed = (int(now) + index * 900) % 3600
    if elapsed < 300:
        status, home, away = "PreEvent", None, None
    else:
        played = min(elapsed, 3300) - 300
        home = str(played // (info["every"] + 7 * index) * info["points"])
        away = str(played // (info["every"] + 11 * (index + 1)) * info["points"])
        status = "MidEvent" if elapsed < 3300 else "PostEvent"
    teams = info["teams"]
    return {"eventKey": key, "league": league,
            "eventStatus": status, "gameStatus": {"PreEvent": "pre-event", "MidEvent": "mid-event",
                                                  "PostEvent": "post-event"}[status],
            "odds": "%s -%d.5" % (teams[2 * index + 1][1].upper(), 1 + index),
            "link": "http://%s/scores/boxscore/%s" % (host, key),
            "homeTeam": team(teams[2 * index + 1], home), "awayTeam": team(teams[2 * index], away)}


def games(league, now, host):
    return [game(league, i, now, host) for i in range(len(LEAGUES[league]["teams"]) // 2)]


def find(event_key, now, host):
    league = event_key.split("-", 1)[0].upper()
    if league not in LEAGUES:
        return None
    for g in games(league, now, host):
        if g["eventKey"] == event_key:
            return g
    return None


def live_event(g):
    return {"event": g, "league": g["league"].lower(),
            "homeTag": {"name": g["homeTeam"]["teamKey"].upper(), "logo": None},
            "awayTag": {"name": g["awayTeam"]["teamKey"].upper(), "logo": None}}


# ---- the socket ------------------------------------------------------------------------------

def send_frame(out, payload, opcode=1):
    header = bytes([0x80 | opcode])
    n = len(payload)
    if n < 126:
        header += bytes([n])
    elif n < 65536:
        header += bytes([126]) + struct.pack(">H", n)
    else:
        header += bytes([127]) + struct.pack(">Q", n)
    out.write(header + payload)
    out.flush()


def read_frame(inp):
    """(opcode, payload) of the client's next frame (clients mask theirs)."""
    b1, b2 = inp.read(2)
    n = b2 & 0x7F
    if n == 126:
        n = struct.unpack(">H", inp.read(2))[0]
    elif n == 127:
        n = struct.unpack(">Q", inp.read(8))[0]
    mask = inp.read(4) if b2 & 0x80 else b"\0\0\0\0"
    data = inp.read(n)
    return b1 & 0x0F, bytes(c ^ mask[i % 4] for i, c in enumerate(data))


def serve_socket(request, host):
    handler = request.handler
    accept = base64.b64encode(hashlib.sha1((request.headers["Sec-WebSocket-Key"] + WS_MAGIC).encode()).digest())
    handler.wfile.write(b"HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        b"Sec-WebSocket-Accept: " + accept + b"\r\n\r\n")
    handler.wfile.flush()
    followed = []
    last_push = 0
    try:
        while True:
            ready, _, _ = select.select([handler.connection], [], [], 0.5)
            if ready:
                opcode, payload = read_frame(handler.rfile)
                if opcode == 8:
                    send_frame(handler.wfile, payload[:2], 8)
                    return
                if opcode == 9:
                    send_frame(handler.wfile, payload, 10)
                elif opcode == 1:
                    followed = list(json.loads(payload.decode()).get("subscribe", []))
                    last_push = 0
            now = time.time()
            if followed and now - last_push >= PUSH_SECONDS:
                last_push = now
                for key in followed:
                    g = find(key, now, host)
                    if g is not None:
                        send_frame(handler.wfile, json.dumps(live_event(g)).encode())
    except (OSError, ValueError):
        return


def handle(request):
    if not request.path.startswith("/scores/"):
        return None
    rest = request.path[len("/scores/"):]
    host = request.headers.get("Host", "localhost")
    now = time.time()
    if rest == "events/live" and request.headers.get("Upgrade", "").lower() == "websocket":
        serve_socket(request, host)
        return "upgraded"
    if rest == "leagues":
        return 200, "application/json", json.dumps({"leagues": list(LEAGUES)}).encode()
    if rest.startswith("events/"):
        league = rest[len("events/"):].upper()
        if league not in LEAGUES:
            return 404, "application/json", b'{"error":"unknown league"}'
        body = {"eventDates": [{"date": time.strftime("%Y-%m-%d", time.gmtime(now)),
                                "events": games(league, now, host)}]}
        return 200, "application/json", json.dumps(body).encode()
    if rest.startswith("boxscore/"):
        g = find(rest[len("boxscore/"):], now, host)
        if g is None:
            return 404, "text/html", b"<html><body>Unknown game</body></html>"
        page = "<html><body><h3>%s %s - %s %s</h3><p>%s</p></body></html>" % (
            g["awayTeam"]["name"], g["awayTeam"]["score"] or "", g["homeTeam"]["name"],
            g["homeTeam"]["score"] or "", g["gameStatus"])
        return 200, "text/html", page.encode()
    return 404, "application/json", b'{"error":"not found"}'

"""Stand-in for the content API (a GraphQL service that can't be had here).

Answers the app's GraphQL POSTs under /content-api/ (raw GraphQL with content-type
application/graphql, as the app sends them, or JSON {"query", "variables"}) from the small data set in
content_data.json: assets by id, fronts by name, asset searches by template and parameters, the
30-day metrics search, breaking news and ad exclusions. Each answer is computed from the request's
query and variables; an unknown id or front answers null with a NOT_FOUND error, as the API does.
Also serves the data set's images (GET /content-api/images/<id>.png?width=&height=) as solid
placeholders, and its video renditions (GET /content-api/videos/<name>) as placeholder media: silence
as long as the rendition (WAV, as no video encoder is at hand).
"""
import json
import os
import re
import struct
import wave
import zlib
from io import BytesIO

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "content_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
ASSETS = {a["id"]: a for a in DATA["assets"]}
TYPENAMES = {"text": "Text", "promo": "Promo", "image": "Image", "video": "Video", "gallery": "Gallery",
             "video-playlist": "VideoPlaylist", "oembed": "Oembed"}


class GraphQLError(Exception):
    pass


# ---- reading a GraphQL document --------------------------------------------------------------

TOKEN = re.compile(r'[\s,\ufeff]+|#[^\n]*|(\.\.\.|[{}()\[\]:!$=@])|([_A-Za-z][_0-9A-Za-z]*)'
                   r'|(-?\d+(?:\.\d+)?(?:[eE][+-]?\d+)?)|("(?:[^"\\\n]|\\.)*")')


def tokenize(text):
    tokens, pos = [], 0
    while pos < len(text):
        m = TOKEN.match(text, pos)
        if not m:
            raise GraphQLError("Syntax error at %d" % pos)
        pos = m.end()
        punct, name, number, string = m.groups()
        if punct:
            tokens.append(("p", punct))
        elif name:
            tokens.append(("name", name))
        elif number:
            tokens.append(("num", number))
        elif string:
            tokens.append(("str", json.loads(string)))
    return tokens


class Parser:
    def __init__(self, text):
        self.tokens, self.i = tokenize(text), 0

    def peek(self, value=None):
        tok = self.tokens[self.i] if self.i < len(self.tokens) else (None, None)
        return tok if value is None else tok[1] == value and tok[0] in ("p", "name")

    def take(self, value=None):
        tok = self.peek()
        if tok[0] is None or (value is not None and tok[1] != value):
            raise GraphQLError("Expected %s, found %s" % (value or "a token", tok[1]))
        self.i += 1
        return tok[1]

    def document(self):
        operations, fragments = [], {}
        while self.peek()[0] is not None:
            if self.peek("fragment"):
                self.take()
                name = self.take()
                self.take("on")
                fragments[name] = (self.take(), self.selection_set())
            else:
                operations.append(self.operation())
        return operations, fragments

    def operation(self):
        name, variables = None, {}
        if self.peek("query"):
            self.take()
            if self.peek()[0] == "name":
                name = self.take()
            if self.peek("("):
                self.take()
                while not self.peek(")"):
                    self.take("$")
                    var = self.take()
                    self.take(":")
                    self.type_ref()
                    variables[var] = None
                    if self.peek("="):
                        self.take()
                        variables[var] = self.value(True)
                self.take(")")
        elif self.peek()[0] == "name":
            raise GraphQLError("Only queries are served")
        return name, variables, self.selection_set()

    def type_ref(self):
        if self.peek("["):
            self.take()
            self.type_ref()
            self.take("]")
        else:
            self.take()
        if self.peek("!"):
            self.take()

    def selection_set(self):
        self.take("{")
        selections = []
        while not self.peek("}"):
            if self.peek("..."):
                self.take()
                if self.peek("on"):
                    self.take()
                    selections.append(("inline", self.take(), self.selection_set()))
                else:
                    selections.append(("spread", self.take()))
                continue
            alias = name = self.take()
            if self.peek(":"):
                self.take()
                name = self.take()
            args = {}
            if self.peek("("):
                self.take()
                while not self.peek(")"):
                    key = self.take()
                    self.take(":")
                    args[key] = self.value(False)
                self.take(")")
            sub = self.selection_set() if self.peek("{") else None
            selections.append(("field", alias, name, args, sub))
        self.take("}")
        return selections

    def value(self, const):
        kind, tok = self.peek()
        if tok == "$" and not const:
            self.take()
            return ("var", self.take())
        if tok == "[":
            self.take()
            items = []
            while not self.peek("]"):
                items.append(self.value(const))
            self.take("]")
            return items
        if tok == "{":
            self.take()
            obj = {}
            while not self.peek("}"):
                key = self.take()
                self.take(":")
                obj[key] = self.value(const)
            self.take("}")
            return obj
        self.take()
        if kind == "num":
            return float(tok) if re.search(r"[.eE]", tok) else int(tok)
        if kind == "name":
            return {"true": True, "false": False, "null": None}.get(tok, tok)
        return tok


def resolve_value(value, variables):
    if isinstance(value, tuple):
        return variables.get(value[1])
    if isinstance(value, list):
        return [resolve_value(v, variables) for v in value]
    if isinstance(value, dict):
        return {k: resolve_value(v, variables) for k, v in value.items()}
    return value


# ---- the data -----------------------------------------------------------------------------------

def typename(obj):
    return obj.get("__typename") or TYPENAMES.get(obj.get("type"), "Object")


def asset_view(asset, base):
    """The asset as the API gives it: links resolved (photo) and image addresses made absolute."""
    view = dict(asset)
    if "crops" in asset:
        view["crops"] = {ratio: base + path for ratio, path in asset["crops"].items()}
    if "thumbnail" in asset:
        view["thumbnail"] = base + asset["thumbnail"]
        view["videoStill"] = base + asset["thumbnail"]
    if "renditions" in asset:
        view["renditions"] = [dict(r, videoURL=base + r["videoURL"]) for r in asset["renditions"]]
    links = asset.get("links", {})
    view["links"] = {"assetIds": [{"id": i, "overrides": o} for i, o in links.get("assetIds", [])]}
    if links.get("photo") in ASSETS:
        view["links"]["photo"] = asset_view(ASSETS[links["photo"]], base)
    return view


def find_asset(asset_id, base):
    asset = ASSETS.get(str(asset_id))
    return asset_view(asset, base) if asset else None


def search_params(text):
    try:
        return json.loads(text or "{}")
    except ValueError:
        raise GraphQLError("parameters is not a JSON object")


def run_search(template, params, metric):
    """Asset ids matching the parameters: types, tag ids, site codes, keyword, ids left out."""
    types = params.get("types")
    tags = set(params.get("tag_ids") or [])
    sites = set(params.get("site_codes") or []) | ({params["site_code"]} if params.get("site_code") else set())
    query = (params.get("query") or "").replace('\\"', '"').lower()
    excluded = set(params.get("ids") or []) if template != "asset_more_like_this" else set()
    if template == "asset_more_like_this":
        for i in params.get("ids") or []:
            tags |= {t["id"] for t in ASSETS.get(str(i), {}).get("tags", [])}
            excluded.add(str(i))
    hits = []
    for asset in DATA["assets"]:
        if asset["type"] not in ("text", "video", "gallery", "video-playlist", "promo"):
            continue
        if types and asset["type"] not in types:
            continue
        if tags and not tags & {t["id"] for t in asset.get("tags", [])}:
            continue
        if sites and asset["assetGroup"]["siteCode"] not in sites:
            continue
        if query and query not in (asset.get("headline", "") + " " + asset.get("description", "")).lower():
            continue
        if asset["id"] in excluded:
            continue
        if template == "chartbeat30dayasset_by_ssts" and asset["ssts"]["section"] not in ("news", "sports", "opinion"):
            continue
        hits.append(asset)
    key = (lambda a: a.get("pageViews30Day", 0)) if metric else (lambda a: a["dateModified"])
    hits.sort(key=key, reverse=True)
    size = params.get("size") or 20
    return {"assetIds": [{"id": a["id"]} for a in hits[:int(size)]]}


def exclusion(asset_id):
    asset = ASSETS.get(str(asset_id))
    if asset is None:
        return None
    return {"assetId": asset["id"], "adTargeting": {"categoryvalue": asset.get("adExclusions", [])}}


def root_field(name, args, site_header, base, errors, path):
    if name == "asset":
        result = find_asset(args.get("id"), base)
        what = "Asset %s" % args.get("id")
    elif name == "assets":
        return [a for a in (find_asset(i, base) for i in args.get("ids") or []) if a]
    elif name == "front":
        front_name = str(args.get("name", "")).lower()
        result = DATA["fronts"].get(front_name)
        what = "Front %s" % front_name
    elif name in ("search", "chartbeat30Day"):
        return run_search(args.get("template"), search_params(args.get("parameters")), name == "chartbeat30Day")
    elif name == "breakingNews":
        site = args.get("siteCode") or site_header
        return {"assets": [b for b in DATA["breakingNews"] if b.get("siteCode") in (None, site)]}
    elif name == "exclusion":
        result = exclusion(args.get("id"))
        what = "Asset %s" % args.get("id")
    elif name == "exclusions":
        return [e for e in (exclusion(i) for i in args.get("ids") or []) if e]
    else:
        raise GraphQLError("Cannot query field '%s' on type 'Query'" % name)
    if result is None:
        errors.append({"message": "%s not found" % what, "path": path, "extensions": {"code": "NOT_FOUND"}})
    return result


def select(obj, selections, fragments):
    """The object's fields that the selection set asks for, fragments applied by type."""
    out = {}
    for sel in selections:
        if sel[0] == "spread":
            type_cond, sub = fragments[sel[1]]
            if type_cond in ("Asset", typename(obj)):
                out.update(select(obj, sub, fragments))
        elif sel[0] == "inline":
            if sel[1] in ("Asset", typename(obj)):
                out.update(select(obj, sel[2], fragments))
        else:
            _, alias, name, _, sub = sel
            value = typename(obj) if name == "__typename" else obj.get(name)
            out[alias] = shape(value, sub, fragments)
    return out


def shape(value, sub, fragments):
    if sub is None or value is None:
        return value
    if isinstance(value, list):
        return [shape(v, sub, fragments) for v in value]
    return select(value, sub, fragments)


def execute(text, variables, operation_name, site_header, base):
    operations, fragments = Parser(text).document()
    if operation_name:
        operations = [o for o in operations if o[0] == operation_name]
    if len(operations) != 1:
        raise GraphQLError("Exactly one operation must be named")
    _, declared, selections = operations[0]
    values = dict(declared)
    values.update(variables or {})
    data, errors = {}, []
    for sel in selections:
        if sel[0] != "field":
            raise GraphQLError("Fragments are not served on Query")
        _, alias, name, args, sub = sel
        args = resolve_value(args, values)
        data[alias] = shape(root_field(name, args, site_header, base, errors, [alias]), sub, fragments)
    answer = {"data": data}
    if errors:
        answer["errors"] = errors
    return answer


# ---- the placeholder images ---------------------------------------------------------------------

def png(width, height, rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def image(request, name):
    def size(key, default):
        try:
            return max(1, min(int(request.query.get(key, [default])[0]), 1200))
        except ValueError:
            return default
    seed = zlib.crc32(name.encode())
    rgb = (60 + seed % 140, 60 + (seed >> 8) % 140, 60 + (seed >> 16) % 140)
    return 200, "image/png", png(size("width", 320), size("height", 180), rgb)


def video(name):
    for asset in DATA["assets"]:
        for rendition in asset.get("renditions", []):
            if rendition["videoURL"] == "/content-api/videos/" + name:
                out = BytesIO()
                with wave.open(out, "wb") as w:
                    w.setnchannels(1)
                    w.setsampwidth(1)
                    w.setframerate(8000)
                    w.writeframes(b"\x80" * (8 * rendition["duration"]))
                return 200, "audio/wav", out.getvalue()
    return 404, "application/json", b'{"errors":[{"message":"NOT_FOUND"}]}'


def handle(request):
    if not request.path.startswith("/content-api/"):
        return None
    m = re.match(r"/content-api/images/([\w-]+)\.png$", request.path)
    if m and request.method == "GET":
        return image(request, m.group(1))
    m = re.match(r"/content-api/videos/([\w.-]+)$", request.path)
    if m and request.method == "GET":
        return video(m.group(1))
    if request.method != "POST":
        return 405, "application/json", b'{"errors":[{"message":"POST a GraphQL query"}]}'
    base = "http://%s" % (request.headers.get("Host") or "localhost")
    try:
        body = request.body.decode("utf-8")
        if "json" in (request.headers.get("Content-Type") or ""):
            payload = json.loads(body)
            answer = execute(payload.get("query") or "", payload.get("variables"), payload.get("operationName"),
                             request.headers.get("x-sitecode"), base)
        else:
            answer = execute(body, None, None, request.headers.get("x-sitecode"), base)
        status = 200
    except (GraphQLError, ValueError, KeyError) as e:
        answer, status = {"errors": [{"message": str(e)}]}, 400
    return status, "application/json", json.dumps(answer).encode("utf-8")

#!/usr/bin/env python3
"""Stand-in servers for the outside services that can't be had here (the content API, weather,
scores, short links, recommendations, newsletters, sign-in, the config CDN). One HTTP server on this machine serves
them all; each service is a module svc_*.py beside this file with a function
    handle(request) -> (status, content_type, body_bytes) or None
that computes its answer from the request (None: not this service's path).

    python3 stubs/servers/serve.py [--port 8931]

The app reaches them only through its settings (the DEVELOPMENT environment of res/raw/dynamic_config,
and the dev-CDN setting for its configurations).
"""
import argparse
import glob
import importlib.util
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class Request:
    """What a service sees of a request: method, path, query (dict of lists), headers, body, and,
    for services that upgrade the connection (WebSocket), the handler itself."""

    def __init__(self, handler, body):
        parts = urlsplit(handler.path)
        self.method = handler.command
        self.path = parts.path
        self.query = parse_qs(parts.query)
        self.headers = handler.headers
        self.body = body
        self.handler = handler


def load_services():
    services = []
    for path in sorted(glob.glob(os.path.join(HERE, "svc_*.py"))):
        name = os.path.splitext(os.path.basename(path))[0]
        spec = importlib.util.spec_from_file_location(name, path)
        module = importlib.util.module_from_spec(spec)
        spec.loader.exec_module(module)
        services.append(module)
    return services


def make_handler(services):
    class Handler(BaseHTTPRequestHandler):
        protocol_version = "HTTP/1.1"

        def _serve(self):
            length = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(length) if length else b""
            request = Request(self, body)
            for service in services:
                answer = service.handle(request)
                if answer is not None:
                    break
            else:
                answer = (404, "application/json", b'{"error":"not found"}')
            if answer == "upgraded":  # the service took the connection over
                self.close_connection = True
                return
            status, content_type, payload = answer
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)

        do_GET = do_POST = do_PUT = do_DELETE = _serve

        def log_message(self, fmt, *args):
            if os.environ.get("STAND_IN_LOG"):
                sys.stderr.write("stand-in: " + fmt % args + "\n")

    return Handler


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=int(os.environ.get("STAND_IN_PORT", "8931")))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("localhost", args.port), make_handler(load_services()))
    server.daemon_threads = True
    print("stand-in servers on port %d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

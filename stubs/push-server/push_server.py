#!/usr/bin/env python3
"""Stand-in for the app's push server (the real one cannot be had).

It listens on 127.0.0.1 (port 8765, the port of the app's string resource server_url, or the
first argument) and keeps, in memory, the registration ids that ServerClient sends:

  POST /register     form field regId   -> adds the id (once), answers 200
  POST /unregister   form field regId   -> removes the id, answers 200
  GET  /devices                         -> the kept ids, one per line, as text/plain

A call without regId answers 400; any other path answers 404.
Start: python3 stubs/push-server/push_server.py [port]
"""
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

devices = []
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, text=""):
        body = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path != "/devices":
            self.answer(404)
            return
        with lock:
            self.answer(200, "".join(d + "\n" for d in devices))

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = parse_qs(self.rfile.read(length).decode("utf-8"))
        if self.path not in ("/register", "/unregister"):
            self.answer(404)
            return
        reg_id = form.get("regId", [""])[0]
        if not reg_id:
            self.answer(400, "regId missing\n")
            return
        with lock:
            if self.path == "/register":
                if reg_id not in devices:
                    devices.append(reg_id)
            elif reg_id in devices:
                devices.remove(reg_id)
        self.answer(200)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("push server stand-in on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()

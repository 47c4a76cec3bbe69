#!/usr/bin/env python3
"""Stand-in for the game's score server, which is not rebuilt: a plain HTTP server on this machine.

It serves the path that BoardCanvas.uploadScore asks for, unchanged. The emulator's JVM reaches it
as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the request line holds the
game's whole URL. It keeps the best score of each ID it receives and answers in one short line: the
ID's rank among the scores it holds.

Usage: scoreserver.py [PORT]   (0 or none picks a free port; the port is printed on the first line)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

PATH = "/arcadia/wap/arcadiascore.jsp"
scores = {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != PATH:
            self.send_error(404)
            return
        query = parse_qs(url.query)
        player = query.get("use", [""])[0]
        score = query.get("score", [""])[0]
        if not player or not score.isdigit():
            answer = "No ID or score"
        else:
            scores[player] = max(int(score), scores.get(player, 0))
            rank = 1 + sum(1 for best in scores.values() if best > scores[player])
            answer = "%s rank %d of %d" % (player, rank, len(scores))
        body = answer.encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
print(server.server_address[1], flush=True)
server.serve_forever()

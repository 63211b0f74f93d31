"""Stand-in for the platform API server, in memory. Usage: platform.py [port]; 0 picks one; prints it."""
import json, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlsplit

PATH = re.compile(r"/tenants/([^/]+)/apps(?:/([^/]+)/tables/([^/]+)/(schema|rows)(?:/([^/]+))?)?")
TYPES = {bool: "boolean", int: "integer", float: "number", str: "string"}
MISSING = 404, {"code": "NOT_FOUND", "message": "No such resource."}
tables, serial = {}, [0]


def add(rows, row):
  serial[0] += 1
  rows.append({"id": str(serial[0]), **row})
  return rows[-1]


def answer(verb, query, body, tenant, app, table, part, rest):
  rows = tables.setdefault((tenant, app, table), [])
  route = verb, part, rest
  if route == ("POST", None, None):
    return 201, add([], {**body, "tenant": tenant})
  if route == ("GET", "schema", None):
    types = {k: TYPES.get(type(v), "json") for r in rows for k, v in r.items()}
    return 200, {"name": table, "columns": types}
  if route == ("GET", "rows", None):
    start = int(query.get("cursor", 0))
    end = start + int(query.get("limit", 100))
    return 200, {"items": rows[start:end], "nextCursor": str(end) if end < len(rows) else None}
  if route == ("POST", "rows", None):
    return 201, add(rows, body)
  if route == ("POST", "rows", "bulk"):
    return 201, {"items": [add(rows, r) for r in body]}
  if route == ("POST", "rows", "count"):
    return 200, {"count": sum(all(r.get(k) == v for k, v in body.items()) for r in rows)}
  row = next((r for r in rows if part == "rows" and str(r["id"]) == rest), None)
  if row is None or verb == "POST":
    return MISSING
  if verb == "DELETE":
    rows.remove(row)
    return 204, None
  row.update(body)
  select = query.get("select")
  return 200, {k: v for k, v in row.items() if not select or k in select.split(",")}


class Handler(BaseHTTPRequestHandler):
  def handle_request(self):
    url, size = urlsplit(self.path), int(self.headers["Content-Length"] or 0)
    body = json.loads(self.rfile.read(size)) if size else {}
    match = PATH.fullmatch(url.path)
    status, sent = 401, {"code": "UNAUTHORIZED", "message": "No token was sent."}
    if self.headers["Authorization"] or self.headers["X-Api-Key"]:
      status, sent = answer(self.command, dict(parse_qsl(url.query)), body, *match.groups()) if match else MISSING
    data = b"" if sent is None else json.dumps(sent).encode()
    self.send_response(status)
    self.send_header("Content-Length", str(len(data)))
    self.end_headers()
    self.wfile.write(data)

  do_GET = do_POST = do_PATCH = do_DELETE = handle_request


server = HTTPServer(("127.0.0.1", int((sys.argv[1:] or [8080])[0])), Handler)
print(server.server_port, flush=True)
server.serve_forever()

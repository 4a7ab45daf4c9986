#!/usr/bin/env python3
"""Backend stand-in for the validator app (com.cyvotix.validador).

NOT the real backend: a small local replacement, Python 3 standard library only, that
serves every endpoint of data/remote/*ApiService.kt the way
their callers use them, from the data file next to it (data.json). What the app posts
(trips, check-ins, auto-close events, boarding denials, heartbeats) is kept in memory for
the life of the process (GET /_stub/state shows it).

Run:   python3 stubs/backend/server.py [--port N] [--data FILE] [--token-minutes M] [--quiet]
       (port 8089 by default, 0 = any free port; binds 127.0.0.1 only). The first line on
       stdout is "backend stand-in listening on http://127.0.0.1:PORT/".
App:   DevicePreferences.apiBaseUrl = "http://127.0.0.1:PORT/api" (a leading /api is optional
       on every path here, as TenantCatalog's base URLs end in /api).
Tests: make_server(port=0) returns a ThreadingHTTPServer; run serve_forever() in a thread.
"""
import argparse
import base64
import hashlib
import hmac
import io
import itertools
import json
import os
import re
import struct
import sys
import threading
import time
import zipfile
import zlib
from datetime import date, datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
UTC = timezone.utc
SAO_PAULO = timezone(timedelta(hours=-3))  # America/Sao_Paulo, no DST since 2019
EPOCH0 = datetime(1, 1, 1, tzinfo=UTC)

# Columns of the app's tables, exactly as the CREATE TABLE statements of
# src/main/java/com/cyvotix/validador/data/local/AppDatabase_Impl.java. They are also the JSON
# names of the sync items (Driver.nfcIdentifier is @SerializedName("identificadorNfc")).
TABLES = {
    "Contracts": ["id", "title", "phone", "startDate", "companyId", "createDate", "updateDate", "deleteDate"],
    "Lines": ["id", "title", "isActive", "contractId", "order", "createDate", "updateDate", "deleteDate"],
    "LinesHours": ["id", "weekDay", "departureHour", "departureMinute", "lineId", "createDate", "updateDate",
                   "deleteDate", "serviceVariantId"],
    "Drivers": ["id", "name", "nickName", "taxId", "registration", "photoUrl", "birthDate", "gender", "isActive",
                "isDeleted", "identificadorNfc", "createDate", "updateDate", "deleteDate"],
    "Passengers": ["id", "fullName", "nickName", "extraInfos", "registration", "nfcIdentifier", "contractId",
                   "photoUrl", "status", "comments", "createDate", "updateDate", "deleteDate", "enableFacial"],
    "Vehicles": ["id", "plate", "identifier", "manufactureYear", "paxCapacity", "createDate", "updateDate",
                 "deleteDate"],
}
# data.json list -> table
SOURCES = {"Contracts": "contracts", "Lines": "lines", "LinesHours": "lineHours", "Drivers": "drivers",
           "Passengers": "passengers", "Vehicles": "vehicles"}


# ---------------------------------------------------------------- dates
def iso(dt):
    """ISO-8601 UTC with milliseconds and Z, e.g. 2026-06-01T20:00:00.000Z (Instant.parse reads it)."""
    return dt.astimezone(UTC).isoformat(timespec="milliseconds").replace("+00:00", "Z")


def now():
    return datetime.now(UTC)


def parse_ts(text):
    """Reads the references the app sends: 0001-01-01T00:00:00, ISO_INSTANT (up to 9 fraction
    digits, Z), offsets, or a bare date. Naive values are UTC. None when unreadable."""
    s = (text or "").strip()
    if "T" in s and " " in s:
        s = s.replace(" ", "+")  # an unencoded '+' offset arrives as a space
    try:
        dt = datetime.fromisoformat(s)
    except ValueError:
        return None
    return dt.replace(tzinfo=UTC) if dt.tzinfo is None else dt


def changed_at(row):
    stamps = [parse_ts(row.get(k)) for k in ("createDate", "updateDate", "deleteDate") if row.get(k)]
    return max([t for t in stamps if t] or [EPOCH0])


def expiration(dt):
    """TokenManager reads "yyyy/MM/dd HH:mm:ss" and drops what follows the last space."""
    return dt.astimezone(UTC).strftime("%Y/%m/%d %H:%M:%S") + " +00:00"


# ---------------------------------------------------------------- tokens (HS256 JWT)
def b64(raw):
    return base64.urlsafe_b64encode(raw).rstrip(b"=").decode()


def make_jwt(secret, claims):
    head = b64(json.dumps({"alg": "HS256", "typ": "JWT"}).encode())
    body = b64(json.dumps(claims, ensure_ascii=False).encode())
    sig = b64(hmac.new(secret, f"{head}.{body}".encode(), hashlib.sha256).digest())
    return f"{head}.{body}.{sig}"


def read_jwt(secret, token):
    try:
        head, body, sig = token.split(".")
        good = b64(hmac.new(secret, f"{head}.{body}".encode(), hashlib.sha256).digest())
        claims = json.loads(base64.urlsafe_b64decode(body + "=" * (-len(body) % 4)))
    except Exception:
        return None
    return claims if hmac.compare_digest(sig, good) and claims.get("exp", 0) > time.time() else None


# ---------------------------------------------------------------- data helpers
def sql_value(v):
    if v is None:
        return "NULL"
    if isinstance(v, bool):
        return "1" if v else "0"
    if isinstance(v, (int, float)):
        return repr(v)
    return "'" + str(v).replace("'", "''") + "'"


def insert_sql(table, rows):
    """One multi-row INSERT (the app runs each string through one compileStatement)."""
    if not rows:
        return ""
    cols = TABLES[table]
    values = ",\n".join("(" + ", ".join(sql_value(r.get(c)) for c in cols) + ")" for r in rows)
    return "INSERT INTO `%s` (%s) VALUES\n%s;" % (table, ", ".join("`%s`" % c for c in cols), values)


def project(table, row):
    return {c: row.get(c) for c in TABLES[table]}


def live(data, table):
    """Rows the initial load inserts and the load manifest counts: not deleted, active, and (lines,
    line hours) under a live contract/line. Lines and line hours reference their parents (FK)."""
    rows = [r for r in data[SOURCES[table]] if not r.get("deleteDate") and r.get("isActive", True)
            and not r.get("isDeleted")]
    if table == "Lines":
        ok = {c["id"] for c in live(data, "Contracts")}
        rows = [r for r in rows if r["contractId"] in ok]
    if table == "LinesHours":
        ok = {ln["id"] for ln in live(data, "Lines")}
        rows = [r for r in rows if r["lineId"] in ok]
    return rows


def version_tuple(text):
    return tuple(int(x) for x in re.findall(r"\d+", (text or "").split("-")[0])[:3])


def png(seed, size=32):
    """Tiny RGB PNG "face": a dark 2-px frame and one dark vertical and one dark horizontal 4-px bar,
    placed by the seed (49 places), on a light ground; colours come from the seed, shades stay
    apart so the face stand-in finds the face and tells any two seeds apart."""
    h = hashlib.sha256(str(seed).encode()).digest()
    dark, light = bytes(c * 70 // 255 for c in h[0:3]), bytes(185 + c * 70 // 255 for c in h[3:6])
    col, row = int(seed) % 7, int(seed) // 7 % 7

    def is_dark(x, y):
        return min(x, y, size - 1 - x, size - 1 - y) < 2 or (x - 2) // 4 == col or (y - 2) // 4 == row
    raw = b"".join(b"\x00" + b"".join(dark if is_dark(x, y) else light for x in range(size)) for y in range(size))

    def chunk(kind, payload):
        return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- endpoint handlers
# Each takes (h, query, body, *path groups) and returns (status, payload[, content type]).
# h.server.data is data.json, h.server.state the posted data.

def driver_login(h, q, body):
    ident = str((body or {}).get("identifier") or "").strip()
    if not ident:
        return 400, ["Informe o identificador do motorista."]
    digits = re.sub(r"\D", "", ident)
    d = next((d for d in h.server.data["drivers"] if d.get("identificadorNfc") == ident
              or (len(digits) == 11 and d.get("taxId") == digits)), None)
    if d is None:
        return 400, ["Motorista não identificado."]
    if not d.get("isActive") or d.get("isDeleted") or d.get("deleteDate"):
        return 400, ["Motorista inativo."]
    claims = {"id": str(d["id"]), "name": d["name"], "nickName": d.get("nickName") or "",
              "registration": d.get("registration") or "", "photoUrl": d.get("photoUrl") or "", "role": "Driver",
              "companyId": h.server.data["company"]["id"]}
    return 200, h.issue(claims, timedelta(minutes=h.server.token_minutes))


def company_login(h, q, body):
    c = h.server.data["company"]
    if (body or {}).get("login") != c["login"] or (body or {}).get("password") != c["password"]:
        return 401, ["Login ou senha inválidos."]
    return 200, h.issue_company()


def refresh_token(h, q, body):
    token = body if isinstance(body, str) else ""
    claims = read_jwt(h.server.secret, token.strip())
    if not claims or claims.get("role") != "CompanyRefresh":
        return 401, ["Refresh token inválido."]
    return 200, h.issue_company()


def check_company(h, q, body):
    code = (q.get("companyHeader") or "").strip().lower()
    return (200, True) if code in h.server.data["clientCodes"] else (404, False)


def company_setting(h, q, body):
    s = h.server.data["companySettings"]
    return 200, {**s["default"], **s["byLine"].get(str(q.get("lineId") or ""), {})}


def sync_items(table):
    def handler(h, q, body):
        ref = parse_ts(q.get("reference"))
        if ref is None:
            return 400, ["reference inválida: %r" % q.get("reference")]
        stamp = iso(now())
        items = [project(table, r) for r in h.server.data[SOURCES[table]] if changed_at(r) > ref]
        return 200, {"newReference": stamp, "items": items}
    return handler


def generic_sync_items(h, q, body):
    return 200, {"newReference": iso(now()), "items": []}


def contract_inserts(h, q, body):
    cmds = [insert_sql(t, live(h.server.data, t)) for t in ("Contracts", "Lines", "LinesHours")]
    return 200, [c for c in cmds if c]


def table_inserts(table):
    return lambda h, q, body: (200, insert_sql(table, live(h.server.data, table)))


def passenger_inserts(h, q, body):
    """start = row offset, limit = page size (PassengerApiService); an empty string ends the paging."""
    try:
        start, limit = int(q.get("start") or 0), int(q.get("limit") or 6000)
    except ValueError:
        return 400, ["start/limit inválidos."]
    rows = sorted(live(h.server.data, "Passengers"), key=lambda r: r["id"])
    return 200, insert_sql("Passengers", rows[max(start, 0):max(start, 0) + max(limit, 0)])


def load_manifest(h, q, body):
    n = {t: len(live(h.server.data, t)) for t in TABLES}
    return 200, {"passengers": n["Passengers"], "drivers": n["Drivers"], "contracts": n["Contracts"],
                 "lines": n["Lines"], "lineHours": n["LinesHours"], "vehicles": n["Vehicles"], "generatedAt": iso(now())}


def validator_configs(h, q, body):
    return 200, [{k: c.get(k) for k in ("id", "contractId", "type", "value", "area")}
                 for c in h.server.data["contractConfigurations"]]


def interest_points(h, q, body, line_id):
    return 200, [p for p in h.server.data["interestPoints"] if p["lineId"] == int(line_id)]


def service_variants(h, q, body, line_id):
    d = h.server.data
    variants = [v for v in d["serviceVariants"] if v["lineId"] == int(line_id)]
    if not variants:
        return 404, {"message": "Nenhuma variante para a linha %s." % line_id}
    vids = {v["id"] for v in variants}
    versions = [v for v in d["variantVersions"] if v["serviceVariantId"] in vids]
    stops = [s for s in d["variantStops"] if s["variantVersionId"] in {v["id"] for v in versions}]
    rules = [r for r in d["stopRules"] if r["variantStopId"] in {s["id"] for s in stops}]
    return 200, {"variants": variants, "versions": versions, "stops": stops, "stopRules": rules}


def line_hour_exceptions(h, q, body, line_id):
    hours = {lh["id"] for lh in h.server.data["lineHours"] if lh["lineId"] == int(line_id)}
    items = [e for e in h.server.data["lineHourVariantExceptions"] if e["lineHourId"] in hours]
    return (200, items) if items else (404, {"message": "Nenhuma exceção para a linha %s." % line_id})


def scheduled_trips(h, q, body, vehicle_id):
    """Planned trips of a vehicle on a business day (?data=yyyy-MM-dd, default today in São Paulo),
    built from the data's time table: departure = that day's local time, sent in UTC."""
    d, vid = h.server.data, int(vehicle_id)
    if not any(v["id"] == vid for v in d["vehicles"]):
        return 404, {"message": "Veículo %s não encontrado." % vehicle_id}
    try:
        day = date.fromisoformat((q.get("data") or "")[:10]) if q.get("data") else datetime.now(SAO_PAULO).date()
    except ValueError:
        return 400, ["data inválida."]
    week_day, out = day.isoweekday() % 7, []
    titles = {ln["id"]: ln["title"] for ln in d["lines"]}
    for n, t in enumerate(d["scheduledTrips"], 1):
        if t["vehicleId"] != vid:
            continue
        hh, mm = map(int, t["time"].split(":"))
        lh = next((x for x in d["lineHours"] if x["lineId"] == t["lineId"] and x["weekDay"] == week_day
                   and (x["departureHour"], x["departureMinute"]) == (hh, mm)), None)
        departure = datetime(day.year, day.month, day.day, hh, mm, tzinfo=SAO_PAULO)
        out.append({"Id": int(day.strftime("%Y%m%d")) * 100 + n, "LineId": t["lineId"],
                    "LineTitle": titles.get(t["lineId"]), "LineHourId": lh and lh["id"],
                    "Direction": t.get("direction"), "ScheduledDepartureUtc": iso(departure),
                    "Type": t.get("type"), "State": t.get("state", 0),
                    "ServiceVariantId": lh and lh.get("serviceVariantId")})
    return 200, out


def trip_errors(d, t):
    errors = []
    for key, table, label in (("lineId", "lines", "Linha"), ("lineHourId", "lineHours", "Horário"),
                              ("vehicleId", "vehicles", "Veículo"), ("driverId", "drivers", "Motorista")):
        # lineHourId -1 = a trip without a line hour (the app sends it as null on create, as -1 on close)
        if t.get(key) is not None and (key, t[key]) != ("lineHourId", -1) and not any(r["id"] == t[key] for r in d[table]):
            errors.append("%s %s não encontrado(a)." % (label, t[key]))
    if t.get("mobileTripId") is None:
        errors.append("mobileTripId ausente.")
    return errors


def sync_trips(update):
    """Create (sync-create-trips) or close (sync-update-trips) trips. Answers one TripSyncResponse per
    trip: server id > 0 and no errors = accepted. Same androidId + mobileTripId = same server trip."""
    def handler(h, q, body):
        st, out = h.server.state, []
        with h.server.lock:
            for t in body if isinstance(body, list) else []:
                errors = trip_errors(h.server.data, t)
                if errors:
                    out.append({"id": None, "mobileTripId": t.get("mobileTripId") or 0, "discarded": False,
                                "errors": errors})
                    continue
                key = "%s/%s" % (t.get("androidId"), t.get("mobileTripId"))
                sid = t.get("id") if update and t.get("id") in st["trips"] else st["tripKeys"].get(key)
                if sid is None:
                    sid = next(h.server.ids)
                    st["tripKeys"][key] = sid
                st["trips"][sid] = {**st["trips"].get(sid, {}), **t, "id": sid, "closed": update}
                out.append({"id": sid, "mobileTripId": t["mobileTripId"], "discarded": False, "errors": []})
        return 200, out
    return handler


def checkins(h, q, body):
    """Accepts the check-ins whose tripId is a trip this server created; answers those (with their
    server id), so the app deletes them locally. Re-sent check-ins get their first id back."""
    st, out = h.server.state, []
    with h.server.lock:
        for c in body if isinstance(body, list) else []:
            if c.get("tripId") not in st["trips"]:
                continue
            key = json.dumps([c.get(k) for k in ("androidId", "mobileTripId", "passengerId", "nfcIdentifier",
                                                 "dateTime")])
            if key not in st["checkinKeys"]:
                st["checkinKeys"][key] = next(h.server.ids)
                st["checkins"].append({**c, "id": st["checkinKeys"][key]})
            out.append({**c, "id": st["checkinKeys"][key]})
    return 200, out


def events(kind):
    """auto-close events / boarding denials: stored by eventUid, answered as [{id, eventUid}]. One sent
    after its trip was closed and dropped on the device comes without tripId: its androidId +
    mobileTripId find the trip."""
    def handler(h, q, body):
        store, out = h.server.state[kind], []
        with h.server.lock:
            for e in body if isinstance(body, list) else []:
                uid = e.get("eventUid")
                if not uid:
                    continue
                if uid not in store:
                    trip = e.get("tripId") or h.server.state["tripKeys"].get("%s/%s" % (e.get("androidId"), e.get("mobileTripId")))
                    store[uid] = {**e, "tripId": trip, "id": next(h.server.ids)}
                out.append({"id": store[uid]["id"], "eventUid": uid})
        return 200, out
    return handler


def heartbeat(h, q, body):
    """ValidatorSync: 409 {"reason": "ASSET_NAME_IN_USE"} when another androidId holds the asset name
    (unless reEnroll is true, which moves the name); else device, cursors, version policy, server time."""
    b, d, st = body if isinstance(body, dict) else {}, h.server.data, h.server.state
    if not b.get("syncDateTime"):
        return 400, ["syncDateTime obrigatório."]
    aid, asset = b.get("androidId"), b.get("assetName")
    with h.server.lock:
        st["heartbeats"].append({**b, "receivedUtc": iso(now())})
        holder = st["assets"].get(asset) if asset else None
        if holder is not None and holder != aid and b.get("reEnroll") is not True:
            return 409, {"reason": "ASSET_NAME_IN_USE"}
        if asset:
            for name in [k for k, v in st["assets"].items() if v == aid]:
                del st["assets"][name]
            st["assets"][asset] = aid
        device_id = st["devices"].setdefault(aid, len(st["devices"]) + 1)
    pol, app = d["versionPolicy"], version_tuple(b.get("appVersion"))
    below_soft = bool(app) and app < version_tuple(pol["minVersionSoft"])
    below_hard = bool(app) and app < version_tuple(pol["minVersionHard"])
    blocks = max((changed_at(r) for k in ("contracts", "lines", "lineHours") for r in d[k]), default=EPOCH0)
    return 200, {
        "device": {"id": device_id, "assetName": asset, "model": b.get("model")},
        "cursors": {"passageiros": iso(max((changed_at(p) for p in d["passengers"]), default=EPOCH0)), "blocos": iso(blocks),
                    "config": d.get("configVersion")},
        "versionPolicy": {"belowSoft": below_soft, "belowHard": below_hard, "syncBlocked": below_hard,
                          "updateRequired": below_hard, "graceExpiresUtc": None,
                          "minVersionSoft": pol["minVersionSoft"], "minVersionHard": pol["minVersionHard"]},
        "reason": None, "serverUtcNow": iso(now())}


def facial_passengers(d):
    return [p for p in d["passengers"] if p.get("enableFacial") and not p.get("deleteDate")]


def photos_zip(h, q, body):
    """One PNG per passenger with enableFacial, named "<id>.png" (FacialSettings looks the passenger up
    by photoUrl == file name, so data.json gives those passengers photoUrl "<id>.png")."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for p in facial_passengers(h.server.data):
            z.writestr("%s.png" % p["id"], png(p["id"]))
    return 200, buf.getvalue(), "application/zip"


def blob_download(h, q, body):
    """Blob/passengers/download?fileName=<photoUrl> (PassengerPhotoLoader's fallback)."""
    p = next((p for p in h.server.data["passengers"] if p.get("photoUrl") and p["photoUrl"] == q.get("fileName")),
             None)
    return (200, png(p["id"]), "image/png") if p else (404, {"message": "Arquivo não encontrado."})


def stub_state(h, q, body):
    with h.server.lock:
        return 200, json.loads(json.dumps(h.server.state))


# (method, path regex (case-insensitive, after an optional leading /api), handler, needs bearer token)
ROUTES = [
    ("POST", r"login/driver-login", driver_login, False),
    ("POST", r"login/company-login", company_login, False),
    ("POST", r"login/refresh-token", refresh_token, False),
    ("POST", r"company/check-company-header", check_company, False),
    ("GET", r"company-setting", company_setting, True),
    ("GET", r"contract/get-sync-items", sync_items("Contracts"), True),
    ("GET", r"contract/get-contract-insert-commands", contract_inserts, True),
    ("GET", r"contractconfiguration/validator-configs", validator_configs, True),
    ("GET", r"driver/get-sync-items", sync_items("Drivers"), True),
    ("GET", r"driver/get-drivers-insert-commands", table_inserts("Drivers"), True),
    ("GET", r"interest-point/get-by-lineid/(-?\d+)", interest_points, True),
    ("GET", r"line/get-sync-items", sync_items("Lines"), True),
    ("GET", r"linehour/get-sync-items", sync_items("LinesHours"), True),
    ("GET", r"line-hour-variant-exception/get-by-lineid/(-?\d+)", line_hour_exceptions, True),
    ("GET", r"loadmanifest/get-load-manifest", load_manifest, True),
    ("GET", r"passenger/get-sync-items", sync_items("Passengers"), True),
    ("GET", r"passenger/get-passenger-insert-commands-paged", passenger_inserts, True),
    ("POST", r"checkin/passenger-checkin-sync", checkins, True),
    ("GET", r"service-variant/get-sync-by-lineid/(-?\d+)", service_variants, True),
    ("GET", r"get-sync-items", generic_sync_items, True),
    ("POST", r"checkin/sync-create-trips", sync_trips(update=False), True),
    ("POST", r"checkin/sync-update-trips", sync_trips(update=True), True),
    ("POST", r"validatorsync", heartbeat, True),
    ("GET", r"vehicle/get-sync-items", sync_items("Vehicles"), True),
    ("GET", r"vehicle/get-vehicle-insert-commands", table_inserts("Vehicles"), True),
    ("GET", r"cco/veiculos/(-?\d+)/viagens-previstas", scheduled_trips, True),
    ("POST", r"checkin/auto-close-events-sync", events("autoCloseEvents"), True),
    ("POST", r"checkin/boarding-denials-sync", events("boardingDenials"), True),
    ("GET", r"blob/passengers/download", blob_download, True),
    ("GET", r"facial/photos\.zip", photos_zip, False),
    ("GET", r"_stub/state", stub_state, False),
]


class Handler(BaseHTTPRequestHandler):
    server_version = "backend-stand-in/1.0"

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def log_message(self, fmt, *args):
        if not self.server.quiet:
            sys.stderr.write("backend: %s\n" % (fmt % args))

    def dispatch(self, method):
        url = urlsplit(self.path)
        path = re.sub(r"^/+(api/+)?", "", url.path, flags=re.I).rstrip("/")
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)) if method == "POST" else b""
        for m, pattern, fn, needs_token in ROUTES:
            match = re.fullmatch(pattern, path, re.I)
            if not match or m != method:
                continue
            if needs_token and not self.bearer_ok():
                return self.reply(401, {"message": "Token ausente, inválido ou expirado."})
            try:
                body = json.loads(raw) if raw.strip() else None
            except ValueError:
                body = raw.decode("utf-8", "replace")  # refresh-token may arrive as a bare string
            return self.reply(*fn(self, query, body, *match.groups()))
        self.reply(404 if not any(re.fullmatch(p, path, re.I) for _, p, _, _ in ROUTES) else 405,
                   {"message": "%s /%s não existe no stand-in." % (method, path)})

    def bearer_ok(self):
        auth = self.headers.get("Authorization") or ""
        claims = read_jwt(self.server.secret, auth[7:].strip()) if auth.lower().startswith("bearer ") else None
        return bool(claims) and claims.get("role") in ("Driver", "Company")

    def reply(self, status, payload, ctype="application/json; charset=utf-8"):
        data = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(status)  # also sends the Date header ServerDateInterceptor samples
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def issue(self, claims, ttl):
        t = now()
        exp = t + ttl
        token = make_jwt(self.server.secret, {**claims, "iat": int(t.timestamp()), "exp": int(exp.timestamp()),
                                              "iss": "backend-stand-in", "aud": "validador"})
        return {"token": token, "expiration": expiration(exp)}

    def issue_company(self):
        c, days = self.server.data["company"], self.server.data["auth"]["refreshTokenDays"]
        out = self.issue({"id": str(c["id"]), "name": c["name"], "role": "Company"},
                         timedelta(minutes=self.server.token_minutes))
        refresh = self.issue({"id": str(c["id"]), "role": "CompanyRefresh"}, timedelta(days=days))
        return {**out, "refreshToken": refresh["token"], "refreshTokenExpiration": refresh["expiration"]}


def make_server(port=8089, data_path=os.path.join(HERE, "data.json"), token_minutes=None, quiet=False):
    """A ready (not yet serving) stand-in on 127.0.0.1:port; port 0 picks a free one."""
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    with open(data_path, encoding="utf-8") as f:
        server.data = json.load(f)
    server.secret = server.data["auth"]["secret"].encode()
    server.token_minutes = token_minutes or server.data["auth"]["tokenMinutes"]
    server.quiet = quiet
    server.lock = threading.Lock()
    server.ids = itertools.count(1001)
    server.state = {"trips": {}, "tripKeys": {}, "checkins": [], "checkinKeys": {}, "autoCloseEvents": {},
                    "boardingDenials": {}, "heartbeats": [], "assets": {}, "devices": {}}
    return server


def main(argv=None):
    ap = argparse.ArgumentParser(description="Backend stand-in for the validator app.")
    ap.add_argument("--port", type=int, default=8089, help="TCP port on 127.0.0.1 (0 = any free port)")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"), help="data file (default: data.json here)")
    ap.add_argument("--token-minutes", type=float, help="token lifetime (default: auth.tokenMinutes of the data)")
    ap.add_argument("--quiet", action="store_true", help="no request log on stderr")
    args = ap.parse_args(argv)
    server = make_server(args.port, args.data, args.token_minutes, args.quiet)
    print("backend stand-in listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()

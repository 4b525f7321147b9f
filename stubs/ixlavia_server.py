#!/usr/bin/env python3
# Stand-in of the IxlaVia web service (/service/r2/...), of the sample-system host
# (/getstatus.php ...) and of the live-feed sources (Efergy, Fronius, VeraLite, SolarEdge),
# for tests and local runs. Not the real service: it answers the requests the app makes
# (app.ixlavia.api.IxlaViaApi, DailyEnergy.fetchIntraday, the live-feed validate tasks)
# by computing from stubs/ixlavia_data.json. Python 3 standard library only.
#
#   python3 stubs/ixlavia_server.py [PORT] [--data FILE] [--rate-limit N] [--now "YYYYMMDD HH:MM"]
#
# Listens on 127.0.0.1:PORT (default 8089). Point the app at it with the preferences
# prefService_BaseUrl and prefSample_BaseUrl = http://127.0.0.1:PORT (http://10.0.2.2:PORT
# from an emulator). Day outputs: data "daily_wh"/"used_wh", index 0 = today; 5-minute rows
# follow a day curve (sun 06:00-18:00, use peaking at 19:00). Added outputs, registrations
# and the rate-limit counters live in memory only.
#
# Service (key + sid of the key's owner; sid1 = another system read with that key; tid = team):
#   search.jsp?q=  getsystem.jsp  getteam.jsp?tid=  getoutput.jsp?df=&dt=  getinsolation.jsp?d=
#   getstatus.jsp?d=&h=1&asc=1&ext=1&limit=288&from=00:00  addoutput.jsp?d=&g=&e=&pp=&pt=&cd=&tm=&tx=&cm=&c=
#   Wrong sid/key: 401 "Unauthorized 401: ..."; every reply carries X-Rate-Limit-Remaining, and
#   past the limit: 403 "Forbidden 403: Exceeded N requests per hour".
# Sample host (no key, sample systems only): getstatus.php, getsystem.php, getoutput.php
# Push: register.php, reregister.php (GET or POST form); GET register.php?list=1 lists those recorded.
# Feeds, matched on the path's end so a
# typed host such as "127.0.0.1:8089/vera" also works: /mobile_proxy/getCurrentValuesSummary?token=,
# /solar_api/v1/GetPowerFlowRealtimeData.fcgi, /data_request?id=user_data (or id=variableget),
# /site/ID/overview?api_key=
import argparse, json, math, os, threading, time
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

DATA, NOW, ADDED, REGISTERED, CALLS = {}, None, {}, [], {}
LOCK = threading.Lock()


class Fail(Exception):
    """An error reply: HTTP status and the service's text."""
    def __init__(self, status, text):
        super().__init__(text)
        self.status, self.text = status, text


def now():
    return NOW or datetime.now()


def system(sid):
    for s in DATA["systems"]:
        if s["id"] == sid:
            return s
    return None


def team(tid):
    return next((t for t in DATA["teams"] if t["id"] == tid), None)


def day_index(date):
    """Days before today of a yyyyMMdd date (0 = today), or None outside the data."""
    n = (now().date() - datetime.strptime(date, "%Y%m%d").date()).days
    return n if 0 <= n < len(DATA["systems"][0]["daily_wh"]) else None


def rows(s, date):
    """The day's 5-minute rows up to now: (HH:mm, energy, power, used, use power, temp)."""
    n = day_index(date)
    if n is None:
        return []
    gen, use = s["daily_wh"][n], s["used_wh"][n]
    tmin = 8 + gen % 7
    out, e_gen, e_use = [], 0.0, 0.0
    for step in range(288):
        t = step * 5 / 60.0
        if n == 0 and step * 5 > now().hour * 60 + now().minute:
            break
        p_gen = gen * math.pi / 24 * math.sin(math.pi * (t - 6) / 12) if 6 < t < 18 else 0.0
        p_use = use / 24 * (1 + 0.5 * math.sin(2 * math.pi * (t - 13) / 24))
        e_gen += p_gen / 12
        e_use += p_use / 12
        temp = tmin + 12 * (1 - math.cos(2 * math.pi * (t - 4) / 24)) / 2
        out.append(("%02d:%02d" % (step // 12, step % 12 * 5), e_gen, p_gen, e_use, p_use, temp))
    return out


def output(s, date):
    """One getoutput row: date,generated,efficiency,exported,used,peakPower,peakTime,condition,
    minTemp,maxTemp,importPeak,importOffPeak,importShoulder,importHighShoulder,insolation."""
    day = rows(s, date)
    if not day:
        row = None
    else:
        exp = sum(max(0, g - u) for _, _, g, _, u, _ in day) / 12
        imp = {"peak": 0.0, "off": 0.0, "shoulder": 0.0}
        for hm, _, g, _, u, _ in day:
            h = int(hm[:2])
            imp["peak" if 14 <= h < 20 else "shoulder" if 7 <= h < 22 else "off"] += max(0, u - g) / 12
        gen = int(day[-1][1])
        peak = max(day, key=lambda r: r[2])
        ratio = gen / (s["size"] * 6.0)
        cond = "Fine" if ratio > 0.8 else "Partly Cloudy" if ratio > 0.65 else "Mostly Cloudy"
        row = [date, gen, "%.3f" % (gen / s["size"]), int(exp), int(day[-1][3]), int(peak[2]), peak[0], cond,
               "%.1f" % min(r[5] for r in day), "%.1f" % max(r[5] for r in day),
               int(imp["peak"]), int(imp["off"]), int(imp["shoulder"]), 0, int(insolation(s)[-1][2])]
    added = ADDED.get((s["id"], date))
    if added:   # addoutput values replace the computed ones
        row = row or [date, 0, "NaN", "NaN", "NaN", "NaN", "", "", "NaN", "NaN", "NaN", "NaN", "NaN", "NaN", "NaN"]
        for i, k in ((1, "g"), (3, "e"), (4, "c"), (5, "pp"), (6, "pt"), (7, "cd"), (8, "tm"), (9, "tx")):
            if added.get(k):
                row[i] = added[k]
    return row and ",".join(str(v) for v in row)


def days(df, dt):
    d, end, out = datetime.strptime(dt, "%Y%m%d"), datetime.strptime(df, "%Y%m%d"), []
    while d >= end:     # newest first
        out.append(d.strftime("%Y%m%d"))
        d -= timedelta(days=1)
    return out


def status(s, date, ext):
    """getstatus rows: date,time,energy,efficiency,power,average,normalised,used,usePower,temp,
    voltage[,v7..v12]; ';'-separated, oldest first."""
    out = []
    for hm, e, p, eu, pu, temp in rows(s, date):
        r = [date, hm, int(e), "%.3f" % (e / s["size"]), int(p), int(p), "%.3f" % (p / s["size"]),
             int(eu), int(pu), "%.1f" % temp, "240.0"]
        if ext:
            r += ["%.1f" % (temp + p / 250), "%.1f" % (240 + p / 1000)] + ["NaN"] * 4
        out.append(",".join(str(v) for v in r))
    return ";".join(out)


def insolation(s):
    """Clear-sky insolation of a whole day: (HH:mm, power, energy) every 5 minutes."""
    out, e = [], 0.0
    for step in range(288):
        t = step * 5 / 60.0
        w = s["size"] * 1.1 * math.sin(math.pi * (t - 6) / 12) if 6 < t < 18 else 0.0
        e += w / 12
        out.append(("%02d:%02d" % (step // 12, step % 12 * 5), w, e))
    return out


def system_info(s, asked_by_other):
    a2 = s["array2"] or [0, 0, "null", "NaN"]
    teams = [t["id"] for t in DATA["teams"] if s["id"] in t["members"]]
    fields = [s["name"], s["size"], s["location"], s["panels"][0], s["panels"][1], s["panels"][2],
              s["inverter"][0], s["inverter"][1], s["inverter"][2], s["orientation"], s["tilt"], s["shade"],
              s["install"], s["lat"], s["lon"], s["interval"], a2[0], a2[1], a2[2], a2[3], s["export_tariff"],
              int(s["supporter"] and not asked_by_other), int(DATA["app_team"] in teams)]
    ext = [x for pair in (s["extended"] or [["", ""]] * 6) for x in pair]
    return ";".join([",".join(map(str, fields)), ",".join(map(str, s["estimates_kwh"])), ",".join(ext)])


def team_sums(t, date=None):
    members = [system(m) for m in t["members"]]
    if date is None:
        return sum(m["size"] for m in members), sum(1 for m in members for w in m["daily_wh"] if w)
    outs = [output(m, date) for m in members]
    outs = [int(o.split(",")[1]) for o in outs if o]
    return sum(outs), len(outs)


def search(q, requester):
    q = q.strip().lower()
    kind = next((k for k in ("panel", "inverter", "team") if q.endswith(" " + k) or q == k), "")
    text = q[:-len(kind)].strip() if kind else q
    if kind == "team":
        found = [t for t in DATA["teams"] if text in t["name"].lower()]
        return "\n".join("%s,%d,%d,%s,%s,%s" % ((t["name"],) + team_sums(t) + (t["type"], t["id"], t["description"]))
                         for t in found)
    systems = [s for s in DATA["systems"] if not s.get("sample")]
    if q == "favourites":
        found = [s for s in systems if s["id"] in requester.get("favourites", [])]
    else:
        where = {"panel": lambda s: s["panels"][2], "inverter": lambda s: s["inverter"][2],
                 "": lambda s: s["name"] + " " + s["location"]}[kind]
        found = [s for s in systems if text in where(s).lower()]
    return "\n".join(",".join(map(str, [s["name"], s["size"], s["location"], s["orientation"],
                     sum(1 for w in s["daily_wh"] if w), now().strftime("%Y%m%d"), s["id"], s["panels"][2],
                     s["inverter"][2], s["lat"], s["lon"]])) for s in found)


def service(page, p):
    """The /service/r2/ pages. p: the query parameters (one value each)."""
    owner = system(p.get("sid", ""))
    if owner is None:
        raise Fail(401, "Unauthorized 401: Invalid System ID")
    if p.get("key") != owner["key"]:
        raise Fail(401, "Unauthorized 401: Invalid API Key")
    s = owner
    if p.get("sid1"):
        s = system(p["sid1"])
        if s is None:
            raise Fail(400, "Bad request 400: Invalid system id " + p["sid1"])
    t = team(p["tid"]) if p.get("tid") else None
    if p.get("tid") and t is None:
        raise Fail(400, "Bad request 400: Invalid team id " + p["tid"])
    if page == "search.jsp":
        return search(p.get("q", ""), owner)
    if page == "getsystem.jsp":
        return system_info(s, s is not owner)
    if page == "getteam.jsp":
        if t is None:
            raise Fail(400, "Bad request 400: Team id is required")
        size, outputs = team_sums(t)
        start = (now() - timedelta(days=len(s["daily_wh"]) - 1)).strftime("%Y%m%d")
        return "%s,%d,%d,%s,%s,%s" % (t["name"], size, outputs, t["type"], start, t["description"])
    if page == "getoutput.jsp":
        ds = days(p.get("df") or p.get("dt", ""), p.get("dt") or p.get("df", ""))
        if t:
            sums = [(d,) + team_sums(t, d) for d in ds]
            return ";".join("%s,%d,NaN,NaN,NaN,%d" % x for x in sums if x[2])
        return ";".join(o for o in (output(s, d) for d in ds) if o)
    if page == "getstatus.jsp":
        return status(s, p.get("d", now().strftime("%Y%m%d")), p.get("ext") == "1")
    if page == "getinsolation.jsp":
        return ";".join("%s,%d,%d" % r for r in insolation(s))
    if page == "addoutput.jsp":
        if not p.get("d"):
            raise Fail(400, "Bad request 400: Date is required")
        if s is not owner:
            raise Fail(403, "Forbidden 403: Only the system owner may add outputs")
        ADDED[(owner["id"], p["d"])] = p
        return "OK 200: Added Output"
    raise Fail(404, "Not Found 404: " + page)


def sample(page, p):
    s = system(p.get("sid", ""))
    if s is None or not s.get("sample"):
        raise Fail(400, "Bad request 400: Not a sample system")
    if page == "getstatus.php":
        return status(s, p.get("d", now().strftime("%Y%m%d")), False)
    if page == "getsystem.php":
        return system_info(s, False)
    if page == "getoutput.php":
        return ";".join(o for o in (output(s, d) for d in days(p["df"], p["dt"])) if o)
    raise Fail(404, "Not Found 404: " + page)


def live(name):
    """Current generation and consumption (W) of the feed's system: the day curve's latest
    5-minute row, flickering a few percent with each second so successive polls differ."""
    s = system(DATA["feeds"][name]["system"])
    r = rows(s, now().strftime("%Y%m%d"))
    gen, use = (r[-1][2], r[-1][4]) if r else (0.0, 0.0)
    sec = int(time.time())
    return int(gen * (1 + 0.05 * math.sin(sec / 3.0))), int(use * (1 + 0.1 * math.sin(sec / 2.0)))


def feed(path, p):
    """Live-feed sources; returns a JSON-able value, text, or raises Fail."""
    if path.endswith("/mobile_proxy/getCurrentValuesSummary"):
        f = DATA["feeds"]["efergy"]
        if p.get("token") != f["token"]:
            return {"status": "error", "description": "bad token"}
        gen, use = live("efergy")
        ms, age = str(int(time.time()) * 1000), 5
        return [{"cid": "PWER", "sid": f["consumption_sid"], "data": [{ms: use}], "units": "W", "age": age},
                {"cid": "PWER_GAC", "sid": f["generation_sid"], "data": [{ms: gen}], "units": "W", "age": age}]
    if path.endswith("/solar_api/v1/GetPowerFlowRealtimeData.fcgi"):
        gen, use = live("fronius")
        return {"Body": {"Data": {"Site": {"Mode": "meter", "P_PV": gen, "P_Grid": use - gen, "P_Load": -use},
                                  "Inverters": {"1": {"DT": 1, "P": gen}}}},
                "Head": {"RequestArguments": {}, "Status": {"Code": 0, "Reason": "", "UserMessage": ""},
                         "Timestamp": now().strftime("%Y-%m-%dT%H:%M:%S")}}
    if path.endswith("/data_request"):
        f, (gen, use) = DATA["feeds"]["vera"], live("vera")
        svc = "urn:micasaverde-com:serviceId:EnergyMetering1"
        watts = {f["generation_device"]: gen, f["consumption_device"]: use}
        if p.get("id") == "variableget":
            return str(watts.get(int(p.get("DeviceNum", 0)), 0))
        return {"devices": [{"id": d, "name": n, "states": [{"id": 1, "service": svc, "variable": "Watts", "value": str(watts[d])}]}
                            for d, n in ((f["generation_device"], "Solar Meter"), (f["consumption_device"], "House Meter"))]}
    parts = path.strip("/").split("/")
    if len(parts) == 3 and parts[0] == "site" and parts[2] == "overview":
        f = DATA["feeds"]["solaredge"]
        if parts[1] != f["site_id"] or p.get("api_key") != f["api_key"]:
            raise Fail(403, "Invalid token")
        gen, _ = live("solaredge")
        return {"overview": {"lastUpdateTime": now().strftime("%Y-%m-%d %H:%M:%S"),
                             "lastDayData": {"energy": int(output(system(f["system"]), now().strftime("%Y%m%d")).split(",")[1])},
                             "currentPower": {"power": gen}}}
    return None


class Handler(BaseHTTPRequestHandler):
    def answer(self, params):
        url = urlparse(self.path)
        p = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        p.update(params)
        page, headers = os.path.basename(url.path), {}
        try:
            if "/service/r2/" in url.path:
                with LOCK:
                    key = p.get("key", "")
                    CALLS[key] = CALLS.get(key, 0) + 1
                    left = DATA["rate_limit"] - CALLS[key]
                headers = {"X-Rate-Limit-Remaining": max(left, 0), "X-Rate-Limit-Limit": DATA["rate_limit"],
                           "X-Rate-Limit-Reset": int(STARTED + 3600)}
                if left < 0:
                    raise Fail(403, "Forbidden 403: Exceeded %d requests per hour" % DATA["rate_limit"])
                body = service(page, p)
            elif page.endswith(".php") and page.startswith("get"):
                body = sample(page, p)
            elif page in ("register.php", "reregister.php"):
                if p.get("list") == "1":  # tests read back the recorded registrations (JSON list)
                    body = list(REGISTERED)
                else:
                    REGISTERED.append(dict(p, endpoint=page))
                    body = "OK"
            else:
                body = feed(url.path, p)
                if body is None:
                    raise Fail(404, "Not Found 404: " + url.path)
            code = 200
        except Fail as f:
            code, body = f.status, f.text
        except (KeyError, ValueError, IndexError) as e:
            code, body = 400, "Bad request 400: " + str(e).replace(",", " ")
        kind = "text/plain"
        if not isinstance(body, str):
            body, kind = json.dumps(body), "application/json"
        data = body.encode("utf-8")
        self.send_response(code)
        for k, v in headers.items():
            self.send_header(k, str(v))
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer({})

    def do_POST(self):
        form = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        self.answer({k: v[0] for k, v in parse_qs(form, keep_blank_values=True).items()})


if __name__ == "__main__":
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="IxlaVia service stand-in")
    ap.add_argument("port", nargs="?", type=int, default=8089)
    ap.add_argument("--data", default=os.path.join(here, "ixlavia_data.json"))
    ap.add_argument("--rate-limit", type=int, help="requests per key before the 403 (default: data file)")
    ap.add_argument("--now", help='fixed clock "YYYYMMDD HH:MM" (default: the real clock)')
    args = ap.parse_args()
    DATA = json.load(open(args.data))
    DATA["rate_limit"] = args.rate_limit or DATA["rate_limit"]
    NOW = datetime.strptime(args.now, "%Y%m%d %H:%M") if args.now else None
    STARTED = time.time()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("IxlaVia stand-in on http://127.0.0.1:%d (data %s)" % (args.port, args.data), flush=True)
    server.serve_forever()

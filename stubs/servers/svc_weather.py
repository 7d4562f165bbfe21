"""Stand-in for the weather feed and its location search (a service that can't be had here).

Under /weather/:
  GET search?q=<text>            locations whose city starts with the text (or "lat,lon": the nearest)
  GET forecast/<location id>     the location's weather now, ten days and 24 hours ahead
  GET radar/<location id>        a small radar page for the location
Locations come from weather_locations.json; the weather is computed from the location (its latitude
and the season) and the current time, so it changes through the day.
"""
import json
import math
import os
import time
import zlib
from urllib.parse import unquote

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "weather_locations.json"), encoding="utf-8") as f:
    LOCATIONS = json.load(f)
BY_ID = {loc["id"]: loc for loc in LOCATIONS}
CONDITIONS = ["Sunny", "Mostly Sunny", "Partly Cloudy", "Cloudy", "Showers", "Thunderstorms"]
HOUR = 3600 * 1000
DAY = 24 * HOUR


def as_location(loc):
    return {"accuWeatherLocationId": loc["id"], "city": loc["city"], "adminArea": loc["adminArea"],
            "country": loc["country"]}


def search(query):
    query = query.strip()
    parts = query.split(",")
    if len(parts) == 2:
        try:
            lat, lon = float(parts[0]), float(parts[1])
        except ValueError:
            pass
        else:
            nearest = min(LOCATIONS, key=lambda l: (l["lat"] - lat) ** 2 + (l["lon"] - lon) ** 2)
            return [as_location(nearest)]
    text = query.lower()
    return [as_location(l) for l in LOCATIONS if text and l["city"].lower().startswith(text)]


def temperature(loc, at_ms):
    """°F at a moment: colder further north and in winter, warmest at 3 p.m. local sun time."""
    day_of_year = time.gmtime(at_ms / 1000).tm_yday
    season = math.cos((day_of_year - 200) / 365.0 * 2 * math.pi)
    base = 95 - 0.9 * abs(loc["lat"]) + 22 * season * (1 if loc["lat"] >= 0 else -1)
    solar_hour = ((at_ms / HOUR) + loc["lon"] / 15.0) % 24
    return int(round(base + 9 * math.cos((solar_hour - 15) / 24.0 * 2 * math.pi)))


def condition(loc, at_ms):
    seed = zlib.crc32(("%s:%d" % (loc["id"], at_ms // (6 * HOUR))).encode())
    return CONDITIONS[seed % len(CONDITIONS)]


def forecast(loc, base_url):
    now = int(time.time() * 1000)
    midnight = now - now % DAY
    daily = []
    for d in range(10):
        temps = [temperature(loc, midnight + d * DAY + h * HOUR) for h in range(24)]
        daily.append({"time": midnight + d * DAY, "high": max(temps), "low": min(temps),
                      "temperature": temps[15], "conditions": condition(loc, midnight + d * DAY + 12 * HOUR)})
    hour = now - now % HOUR
    hourly = [{"time": hour + h * HOUR, "temperature": temperature(loc, hour + h * HOUR),
               "conditions": condition(loc, hour + h * HOUR)} for h in range(24)]
    return {"locationId": loc["id"], "temperature": temperature(loc, hour), "conditions": condition(loc, now),
            "high": daily[0]["high"], "low": daily[0]["low"],
            "radarUrl": base_url + "radar/" + loc["id"],
            "dailyForecasts": daily, "hourlyForecasts": hourly}


def handle(request):
    if not request.path.startswith("/weather/") or request.method != "GET":
        return None
    rest = request.path[len("/weather/"):]
    host = request.headers.get("Host", "localhost")
    if rest == "search":
        return 200, "application/json", json.dumps(search(request.query.get("q", [""])[0])).encode()
    if rest.startswith("forecast/") or rest.startswith("radar/"):
        loc = BY_ID.get(unquote(rest.split("/", 1)[1]))
        if loc is None:
            return 404, "application/json", b'{"error":"unknown location"}'
        if rest.startswith("radar/"):
            page = ("<html><body style='margin:0;background:#1b5e20;color:#fff;font-family:sans-serif'>"
                    "<h3 style='padding:12px'>Radar: %s, %s</h3><p style='padding:12px'>%s, %d&deg;F</p>"
                    "</body></html>") % (loc["city"], loc["adminArea"], condition(loc, time.time() * 1000),
                                         temperature(loc, time.time() * 1000))
            return 200, "text/html", page.encode()
        return 200, "application/json", json.dumps(forecast(loc, "http://%s/weather/" % host)).encode()
    return 404, "application/json", b'{"error":"not found"}'

"""Stand-in for the config CDN's development copy (a service that can't be had here).

GET /config/<file> answers with the configuration file that the app fetches from there:
appconfig.json (the app's bundled res/raw/dynamic_config.json), nav_config.json,
local_properties_config.json and targeting_config.json (its bundled copies of those names), each
with the values that config_changes.json publishes in place of the bundled ones (a list's items
by their name). Any other file, a market's own targeting_config_<market>.json among them, is 404.
"""
import json
import os

HERE = os.path.dirname(os.path.abspath(__file__))
RAW = os.path.join(HERE, "..", "..", "src", "main", "res", "raw")
FILES = {"appconfig.json": "dynamic_config.json", "nav_config.json": "nav_config.json",
         "local_properties_config.json": "local_properties_config.json",
         "targeting_config.json": "targeting_config.json"}
with open(os.path.join(HERE, "config_changes.json"), encoding="utf-8") as f:
    CHANGES = json.load(f)


def changed(config, changes):
    if isinstance(config, list):
        return [changed(item, changes[item["name"]]) if item.get("name") in changes else item for item in config]
    for key, value in changes.items():
        config[key] = changed(config.get(key, {}), value) if isinstance(value, dict) else value
    return config


def handle(request):
    if not request.path.startswith("/config/"):
        return None
    name = request.path[len("/config/"):]
    if name not in FILES:
        return 404, "application/json", json.dumps({"error": "no such config", "file": name}).encode()
    with open(os.path.join(RAW, FILES[name]), encoding="utf-8") as f:
        config = json.load(f)
    return 200, "application/json", json.dumps(changed(config, CHANGES.get(name, {}))).encode()

#!/usr/bin/env bash
# Stand-in for the app's update and website server: static files on 127.0.0.1, served by Python's
# http.server. Usage: stubs/update-server/serve.sh [port] (default 8765), from the project folder.
# It lays out target/update-server/: the info files of files/ with @PORT@ filled in, a placeholder
# APK, and a newer question bank made from src/main/sql/subject1Questions.db.sql plus newer-bank.sql.
set -euo pipefail
cd "$(dirname "$0")/../.."
port=${1:-8765}
out=target/update-server
rm -rf "$out" && mkdir -p "$out"
for f in stubs/update-server/files/*; do sed "s/@PORT@/$port/g" "$f" > "$out/$(basename "$f")"; done
python3 - "$out/subject1Questions-1.1.0.db" <<'PY'
import sqlite3, sys
db = sqlite3.connect(sys.argv[1])
for sql in ('src/main/sql/subject1Questions.db.sql', 'stubs/update-server/newer-bank.sql'):
    db.executescript(open(sql, encoding='utf-8').read())
db.commit()
PY
exec python3 -m http.server "$port" --bind 127.0.0.1 --directory "$out"

#!/usr/bin/env bash
# Stand-in XMPP server for runs and tests: Debian's prosody on loopback (port 5222, domain
# "localhost"), run as a plain process with its data under /tmp/ellavel-prosody (prosody.cfg.lua).
#   prosody.sh start                     starts it in the background and waits for its port
#   prosody.sh stop                      stops it
#   prosody.sh register USER PASSWORD    makes the account USER@localhost
set -e
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
dir=/tmp/ellavel-prosody
case "$1" in
  start)
    mkdir -p "$dir/data"
    if [ -f "$dir/prosody.pid" ] && kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null; then exit 0; fi
    prosody --config "$cfg" -F >>"$dir/prosody.out" 2>&1 &
    pid=$!
    # Up once its port answers; it exits at once if another server holds the port.
    for _ in $(seq 100); do
      kill -0 "$pid" 2>/dev/null || break
      (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
      sleep 0.1
    done
    echo "prosody did not start: see $dir/prosody.log and $dir/prosody.out" >&2
    exit 1 ;;
  stop)
    if [ -f "$dir/prosody.pid" ]; then kill "$(cat "$dir/prosody.pid")"; fi ;;
  register)
    prosodyctl --config "$cfg" register "$2" localhost "$3" ;;
  *)
    echo "usage: $0 start|stop|register USER PASSWORD" >&2
    exit 2 ;;
esac

#!/usr/bin/env bash
# Stand-in for the app's Parse backend: starts or stops a local PostgreSQL and parse-server,
# both on 127.0.0.1 only. Run as root from anywhere: bash stubs/parse-server/server.sh start|stop
# Data (database, uploaded files, pid and logs) lives in $LANSARO_PARSE_DATA (/var/tmp/lansaro-parse).
set -e
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DATA="${LANSARO_PARSE_DATA:-/var/tmp/lansaro-parse}"
cd /
export LANSARO_PG_PORT="${LANSARO_PG_PORT:-5433}" LANSARO_PARSE_PORT="${LANSARO_PARSE_PORT:-1337}"
export LANSARO_PARSE_URL="http://127.0.0.1:$LANSARO_PARSE_PORT/parse"

as_pg() { runuser -u postgres -- "$@"; }
pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
pg_up() { [ -f "$DATA/pg/PG_VERSION" ] && as_pg "$(pg_bin)/pg_ctl" -D "$DATA/pg" status >/dev/null 2>&1; }
node_pid() { # prints the pid of our node only if it is still that process
  local pid; pid="$(cat "$DATA/node.pid" 2>/dev/null)" || return 1
  grep -qs "$HERE/index.js" "/proc/$pid/cmdline" && echo "$pid"
}
healthy() { node -e "fetch('$LANSARO_PARSE_URL/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"; }

start() {
  if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
  fi
  [ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund)
  mkdir -p "$DATA/files" && chmod 755 "$DATA" && cd "$DATA"
  if [ ! -f "$DATA/pg/PG_VERSION" ]; then
    install -d -o postgres -g postgres -m 700 "$DATA/pg"
    as_pg "$(pg_bin)/initdb" -D "$DATA/pg" -U postgres -A trust >/dev/null
  fi
  if ! pg_up; then
    touch "$DATA/postgres.log" && chown postgres "$DATA/postgres.log"
    as_pg "$(pg_bin)/pg_ctl" -D "$DATA/pg" -l "$DATA/postgres.log" -w \
      -o "-h 127.0.0.1 -p $LANSARO_PG_PORT -k $DATA/pg" start >/dev/null
  fi
  local psql=("$(pg_bin)/psql" -h 127.0.0.1 -p "$LANSARO_PG_PORT" -U postgres -tAq)
  if [ -z "$(as_pg "${psql[@]}" -c "SELECT 1 FROM pg_database WHERE datname = 'lansaro'")" ]; then
    as_pg "${psql[@]}" -c "CREATE DATABASE lansaro"
  fi
  if ! node_pid >/dev/null; then
    (cd "$DATA" && exec nohup node "$HERE/index.js" </dev/null >>"$DATA/node.log" 2>&1) &
    echo $! >"$DATA/node.pid"
  fi
  for _ in $(seq 60); do
    healthy && break
    node_pid >/dev/null || { tail -n 20 "$DATA/node.log"; echo "parse-server exited" >&2; exit 1; }
    sleep 1
  done
  healthy || { echo "parse-server did not answer on $LANSARO_PARSE_URL" >&2; exit 1; }
  # the server answers before it has made all its tables: try the (idempotent) seed again until it goes through
  for i in $(seq 30); do node "$HERE/seed.js" && break; [ "$i" -lt 30 ] || exit 1; sleep 1; done
  echo "Parse stand-in running: $LANSARO_PARSE_URL (PostgreSQL on 127.0.0.1:$LANSARO_PG_PORT, data in $DATA)"
}

stop() {
  local pid
  if pid="$(node_pid)"; then
    kill "$pid"
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
  fi
  rm -f "$DATA/node.pid"
  if pg_up; then (cd "$DATA" && as_pg "$(pg_bin)/pg_ctl" -D "$DATA/pg" -m fast -w stop >/dev/null); fi
  echo "Parse stand-in stopped"
}

case "$1" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

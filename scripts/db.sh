#!/usr/bin/env bash
# Инсталира PostgreSQL, ако липсва, стартира го, създава ролята и базата на IndexUI и зарежда схемата и
# началните данни. Може да се пуска многократно: добавя само липсващото.
set -euo pipefail
cd "$(dirname "$0")/.."

DB_NAME=${DB_NAME:-indexui}
DB_USER=${DB_USER:-indexui}
DB_PASSWORD=${DB_PASSWORD:-indexui}
SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO=sudo

if ! command -v pg_lsclusters >/dev/null 2>&1; then
	$SUDO apt-get update -qq
	DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq postgresql >/dev/null
fi

cluster=$(pg_lsclusters -h | head -n 1)
if [ -z "$cluster" ]; then
	$SUDO pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -n 1)" main
	cluster=$(pg_lsclusters -h | head -n 1)
fi
read -r version name port status _ <<<"$cluster"
[ "$status" = online ] || $SUDO pg_ctlcluster "$version" "$name" start

as_postgres() { $SUDO runuser -u postgres -- psql -p "$port" -v ON_ERROR_STOP=1 -qtAX "$@"; }
if [ -z "$(as_postgres -c "select 1 from pg_roles where rolname = '$DB_USER'")" ]; then
	as_postgres -c "create role $DB_USER login password '$DB_PASSWORD'"
fi
if [ -z "$(as_postgres -c "select 1 from pg_database where datname = '$DB_NAME'")" ]; then
	as_postgres -c "create database $DB_NAME owner $DB_USER encoding 'UTF8' template template0"
fi

for f in schema data; do
	PGPASSWORD=$DB_PASSWORD PGOPTIONS="-c client_min_messages=warning" psql -h localhost -p "$port" -U "$DB_USER" -d "$DB_NAME" -v ON_ERROR_STOP=1 -q -f "src/main/resources/db/$f.sql"
done
echo "PostgreSQL: база $DB_NAME на localhost:$port"

#!/usr/bin/env bash
# Sets up the registration database on this machine; run as root, safe to run again. Creates the
# Firebird user COMPARTILHADOR, starts the server and creates /opt/firebird/Compartilhador.fdb from
# db/compartilhador.sql when it is absent. It writes no client rows.
set -euo pipefail
cd "$(dirname "$0")"
senha='<senha>'   # the password CompartilhadorTela holds

if ! pgrep -x fbguard >/dev/null; then
    # With the server stopped, the security database is opened embedded, as the server's user.
    runuser -u firebird -- isql-fb -q -user SYSDBA /var/lib/firebird/3.0/system/security3.fdb <<SQL
create or alter user COMPARTILHADOR password '$senha';
grant create database to user COMPARTILHADOR;
commit;
SQL
    runuser -u firebird -- /usr/sbin/fbguard -daemon -forever
fi
for i in $(seq 30); do
    (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break
    sleep 1
done

mkdir -p /opt/firebird
chown firebird:firebird /opt/firebird
if [ ! -f /opt/firebird/Compartilhador.fdb ]; then
    { echo "create database 'localhost:/opt/firebird/Compartilhador.fdb' user 'COMPARTILHADOR' password '$senha';"
      cat compartilhador.sql; echo "commit;"; } | isql-fb -q
fi

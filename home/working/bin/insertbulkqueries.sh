#!/bin/sh
# Runs the SQL file of a managed server's sync on the admin server's database, going on past
# failing lines. The admin server's sync (CommDBUtil.execQueries) runs it from the working folder as
#   PostgreSQL: insertbulkqueries.sh HOST USER PASSWORD PORT DBNAME FILE
#   MySQL:      insertbulkqueries.sh HOST PORT USER -pPASSWORD DBNAME FILE
# (am.dbserver.type of conf/AMServer.properties tells which), with the client programs under
# working/pgsql/bin or working/mysql/bin. psql's or mysql's errors go to standard error.
WORKING="$(cd "$(dirname "$0")/.." && pwd)"
TYPE=$(sed -n 's/^am.dbserver.type=//p' "$WORKING/../conf/AMServer.properties" | tr -d ' \r')
if [ "$TYPE" = "mysql" ]; then
    exec "$WORKING/mysql/bin/mysql" -h "$1" -P "$2" -u "$3" ${4:+"$4"} --default-character-set=utf8 --force "$5" < "$6"
fi
export PGPASSWORD="$3"
exec "$WORKING/pgsql/bin/psql" -q -h "$1" -U "$2" -p "$4" -d "$5" -f "$6"

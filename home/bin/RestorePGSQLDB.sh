#!/bin/sh
# Restores a PostgreSQL backup made by the backup command into the server's database, with the
# psql program under working/pgsql/bin. The restore command (RestoreData) runs it as
#   RestorePGSQLDB.sh restore HOST PORT USER DBNAME FILE Single  OUTFILE [PlugIn]
#   RestorePGSQLDB.sh restore HOST PORT USER DBNAME FOLDER Combine OUTFILE [PlugIn]
# Single restores one dump of the whole database, Combine every table dump (.sql) of the folder.
# The password comes in PGPASSWORD. psql's output goes to OUTFILE; the last line printed is
# "Restore Ends".
[ "$1" = "restore" ] || { echo "Usage: $0 restore HOST PORT USER DBNAME FILE|FOLDER Single|Combine OUTFILE"; exit 1; }
PSQL="$(cd "$(dirname "$0")/../working/pgsql/bin" && pwd)/psql"
HOST=$2; PORT=$3; DBUSER=$4; DBNAME=$5; SOURCE=$6; MODE=$7; OUT=$8
if [ "$MODE" = "Single" ]; then
    "$PSQL" -h "$HOST" -p "$PORT" -U "$DBUSER" -d "$DBNAME" -f "$SOURCE" >"$OUT" 2>&1
else
    for f in "$SOURCE"/*.sql; do
        [ -f "$f" ] && "$PSQL" -h "$HOST" -p "$PORT" -U "$DBUSER" -d "$DBNAME" -f "$f" >>"$OUT" 2>&1
    done
fi
echo '"Restore Ends"'

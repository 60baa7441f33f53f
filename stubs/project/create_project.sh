#!/bin/sh
# Stand-in for the script named by FTP_CREATE_PROJECT (ProjectServiceImpl.invokeInsertScript: <dbUserName> <password>),
# which makes a project's database user on the Oracle server. Here, on the H2 database: the user and its schema, with
# the tables, sequences and views of the program's schema and their rows; the users' table stays empty (the platform
# copies the granted users into it).
. "$(dirname "$0")/h2sql.sh"
check_name "$1"
check_name "$2"
main=$(h2sql "CALL SCHEMA()") || exit_with "$main"
dump=$(mktemp)
out=$(h2sql "CREATE USER $1 PASSWORD '$2'" "CREATE SCHEMA $1 AUTHORIZATION $1" \
	"SCRIPT NOPASSWORDS NOSETTINGS TO '$dump' SCHEMA $main") || { rm -f "$dump"; exit_with "$out"; }
sed -i "s/\"$main\"\./\"$(echo "$1" | tr a-z A-Z)\"./g" "$dump"
out=$(h2sql "RUNSCRIPT FROM '$dump'" "DELETE FROM $1.SYS_SEC_USER")
rm -f "$dump"
[ -z "$out" ] || exit_with "$out"
echo "@RET_MSG:project user $1 created"

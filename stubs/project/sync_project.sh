#!/bin/sh
# Stand-in for the script named by FTP_SYNCHRONOUS_PROJECT (ProjectServiceImpl.invokeSynchronousUserScript: <projectId>
# <parentProjectId>), which copies the base data of the parent project into the project on the Oracle server. Here,
# on the H2 database: the rows of every table of the parent's schema but the users replace those of the project's.
. "$(dirname "$0")/h2sql.sh"
check_id "$1"
check_id "$2"
name=$(h2sql "SELECT DB_USER_NAME FROM SYS_SEC_PROJECT WHERE PROJECT_ID = $1") || exit_with "$name"
parent=$(h2sql "SELECT DB_USER_NAME FROM SYS_SEC_PROJECT WHERE PROJECT_ID = $2") || exit_with "$parent"
check_name "$name"
check_name "$parent"
tables=$(h2sql "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = UPPER('$parent')
	AND TABLE_TYPE = 'BASE TABLE' AND TABLE_NAME <> 'SYS_SEC_USER'") || exit_with "$tables"
set --
for t in $tables; do
	set -- "$@" "ALTER TABLE $name.$t SET REFERENTIAL_INTEGRITY FALSE" "DELETE FROM $name.$t" \
		"INSERT INTO $name.$t SELECT * FROM $parent.$t"
done
for t in $tables; do
	set -- "$@" "ALTER TABLE $name.$t SET REFERENTIAL_INTEGRITY TRUE NOCHECK"
done
out=$(h2sql "$@") || exit_with "$out"
echo "@RET_MSG:base data of $parent copied to $name"

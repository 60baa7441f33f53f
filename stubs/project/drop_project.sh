#!/bin/sh
# Stand-in for the script named by FTP_DROP_PROJECT (ProjectServiceImpl.invokeRemoveScript: <projectId>), which drops
# a project's database user with its objects on the Oracle server. Here, on the H2 database: the schema and the user of
# the project's DB_USER_NAME.
. "$(dirname "$0")/h2sql.sh"
check_id "$1"
name=$(h2sql "SELECT DB_USER_NAME FROM SYS_SEC_PROJECT WHERE PROJECT_ID = $1") || exit_with "$name"
check_name "$name"
out=$(h2sql "DROP SCHEMA IF EXISTS $name CASCADE" "DROP USER IF EXISTS $name") || exit_with "$out"
echo "@RET_MSG:project user $name dropped"

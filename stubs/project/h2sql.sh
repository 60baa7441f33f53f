# Part of the stand-ins for the provisioning scripts (sourced by create_project.sh, drop_project.sh, sync_project.sh).
# h2sql STATEMENT...: runs the statements on the H2 database of the program that runs the script (the .mv.db file its
# JVM holds open, with the jars it holds open: H2, Spring, commons-codec ...) through com.valvito.stubs.oracle.SqlPlus of
# target/classes; prints query rows, or "@RET_MSG:<error>" as CmdUtil reads it. fail MESSAGE: prints MESSAGE so and
# ends the script with an error; exit_with OUTPUT: ends it with the error output of h2sql.
fail() {
	exit_with "@RET_MSG:$1"
}

exit_with() {
	echo "$1"
	exit 1
}

# the names the Oracle server accepts unquoted (the rule of ProjectServiceImpl.modifyDbPwd)
check_name() {
	case "$1" in
		''|[!A-Za-z]*|*[!A-Za-z0-9_\$#]*) fail "not a database name: $1" ;;
	esac
}

check_id() {
	case "$1" in
		''|*[!0-9]*) fail "not a project id: $1" ;;
	esac
}

h2sql() {
	pid=$$
	while [ -z "$H2_DB" ] && [ "$pid" -gt 1 ]; do
		fds=$(ls -l /proc/$pid/fd 2>/dev/null)
		H2_DB=$(echo "$fds" | sed -n 's/.* -> \(.*\)\.mv\.db$/\1/p' | head -n 1)
		H2_CP=$(echo "$fds" | sed -n 's/.* -> \(.*\.jar\)$/\1/p' | tr '\n' ':')
		pid=$(cut -d ' ' -f 4 /proc/$pid/stat)
	done
	[ -n "$H2_DB" ] || fail "no H2 database open in the calling program"
	java -cp "$H2_CP$(dirname "$0")/../../target/classes" com.valvito.stubs.oracle.SqlPlus "$H2_DB" "$@" 2>/dev/null
}

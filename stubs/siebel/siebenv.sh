# Stand-in for the environment script of a Siebel server install (siebsrvr/siebenv.sh), sourced
# by the Siebel server monitor before it runs srvrmgr: SIEBEL_ROOT is this siebsrvr folder (the
# current one), and its bin (with the srvrmgr stand-in, stubs/siebel/srvrmgr) comes first on PATH.
export SIEBEL_ROOT="$(pwd)"
export PATH="$SIEBEL_ROOT/bin:$PATH"

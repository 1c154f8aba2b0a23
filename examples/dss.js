// Stand-in for the Debug Server Scripting host: what DSS does for getServer("DVTServer.1"), then the user's script.
// Run by Rhino's shell: examples/dss.js <user script>; the script finds the server as dvtServer.
var env = new Packages.com.ti.ccstudio.scripting.environment.ScriptingEnvironment();
var dvtServer = new Packages.com.ti.dvt.engine.scripting.DVTServer("DVTServer.1", env);
load(arguments[0]);

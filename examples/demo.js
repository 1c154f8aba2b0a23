// Builds a solution that reads examples/numbers.csv into a buffer, runs it and prints the records.
var csv = new java.io.File("examples/numbers.csv").getAbsolutePath();
var solution = dvtServer.createSolution("demo");
solution.addComponent("TextFileReader", "reader");
solution.addComponent("UnlimitedBuffer", "buffer");
solution.setProperty("reader", "file", csv);
solution.makeConnection("reader", 0, "buffer", 0);
print("records read: " + solution.runAndWait("reader"));
solution.configure();
var n = solution.getNumberOfRecords("buffer");
var rows = String(solution.getBlockAsString("buffer", 0, n - 1)).split("\r");
for (var i = 0; i < n; i++) {
	print(rows[i].split("\f").slice(0, -1).join(" | "));
}
solution.terminate();

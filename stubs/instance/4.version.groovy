// The instance's version, written by a Groovy object.
def version = "1.0"
out << "version " + version.toUpperCase()

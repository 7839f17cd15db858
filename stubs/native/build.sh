#!/bin/sh
# Builds libIDEWordDocument.so, the stand-in for the native library IDEWordDocument behind
# com.obmerex.ide.document.word.MSWord / WordDocument (see IDEWordDocument.c).
# usage: stubs/native/build.sh [outdir]    (default: target/native of the project)
# The Studio then runs with -Djava.library.path=<outdir>.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
mkdir -p "$out/classes" "$out/include"
out=$(cd "$out" && pwd)
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
src=$here/../../src/main/java/com/obmerex/ide/document/word
"$JAVA_HOME/bin/javac" -h "$out/include" -d "$out/classes" "$src/MSWord.java" "$src/WordDocument.java"
gcc -O2 -Wall -shared -fPIC -I"$out/include" -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$out/libIDEWordDocument.so" "$here/IDEWordDocument.c"
echo "built $out/libIDEWordDocument.so"

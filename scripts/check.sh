# Compiles every source file (src/main/java, stubs/java and R) with javac, apart from Maven, and
# lists the errors; needs one `mvn generate-sources` first. Usage: bash scripts/check.sh [OUT] [FILES...]
# With FILES, only those files' errors are shown. OUT defaults to target/check.
set -e
cd "$(dirname "$0")/.."
out=${1:-target/check}; shift || true
rm -rf $out/classes; mkdir -p $out/classes
if ! bash scripts/aapt.sh $out > $out/aapt.txt 2>&1; then
  echo "aapt failed (see $out/aapt.txt); using the last R that Maven made"; rm -rf $out/generated-sources/r
  mkdir -p $out/generated-sources; cp -r target/generated-sources/r $out/generated-sources/r
fi
find src/main/java stubs/java $out/generated-sources/r -name '*.java' > $out/sources.txt
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d $out/classes \
  -cp "target/libclasses:$(cat target/classpath.txt)" @$out/sources.txt > $out/errors.txt 2>&1 || true
grep -E '^[^ ].*\.java:[0-9]+: error' $out/errors.txt | cut -d: -f1 | sort | uniq -c | sort -rn > $out/files.txt || true
echo "errors: $(grep -c ': error' $out/errors.txt || true) in $(wc -l < $out/files.txt) files"
for f in "$@"; do grep -A3 "^$f:" $out/errors.txt || true; done

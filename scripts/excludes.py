#!/usr/bin/env python3
"""Finds the first-commit source files that compile together and writes the others into pom.xml's
compiler excludes (between the excludes markers). Needs one `mvn generate-sources` first.
Usage: python3 scripts/excludes.py"""
import os, re, subprocess, sys
os.chdir(os.path.join(os.path.dirname(__file__), ".."))
out = "target/excl"
subprocess.run(["bash", "scripts/aapt.sh", out], check=True, stdout=subprocess.DEVNULL)
cp = "target/libclasses:" + open("target/classpath.txt").read().strip()
def java(root):
    return sorted(os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith(".java"))
always = java("stubs/java") + java(out + "/generated-sources/r")
main = java("src/main/java")
left_out = set()
while True:
    srcs = [f for f in main if f not in left_out] + always
    open(out + "/sources.txt", "w").write("\n".join(srcs))
    r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "100000", "-proc:none",
                        "-implicit:none", "-d", out + "/classes", "-cp", cp, "@" + out + "/sources.txt"],
                       capture_output=True, text=True)
    bad = set(re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M))
    stray = bad - set(main)
    if stray:
        sys.exit("errors outside src/main/java:\n" + r.stderr[:5000])
    if not bad:
        break
    left_out |= bad
    print(f"left out {len(left_out)} files", file=sys.stderr)
pom = open("pom.xml").read()
lines = "".join(f"            <exclude>{f[len('src/main/java/'):]}</exclude>\n" for f in sorted(left_out))
pom = re.sub(r"(<!-- excludes:begin -->\n).*?(\s*<!-- excludes:end -->)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(main) - len(left_out)} of {len(main)} files compile; {len(left_out)} left out")

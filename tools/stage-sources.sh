#!/bin/bash
# Stage src/main/java into target/staged-src, less:
#  - the checked-in Hilt/Dagger output and R.java (kapt and aapt make them again), and
#  - the files listed in tools/excluded-sources.txt (files that don't compile yet, each with its reason).
# Hard links keep it fast; kotlinc and javac compile target/staged-src.
set -euo pipefail
B=${1:-.}; cd "$B"
S=target/staged-src
rm -rf "$S"; mkdir -p "$S"
cp -al src/main/java/. "$S/"
find "$S" \( -name '*_Factory.java' -o -name '*_HiltModules*.java' -o -name '*_LazyMapKey.java' -o -name 'ViewModelModule_*Factory.java' \
  -o -name 'DaggerDucDucApplication_HiltComponents_SingletonC.java' -o -name 'DucDucApplication_HiltComponents.java' \) -delete
rm -f "$S/com/synelor/ducduc/R.java"
n=0
while read -r f _; do
  case "$f" in ''|'#'*) continue;; esac
  rm -f "$S/$f"; n=$((n+1))
done < <([ -n "${STAGE_ALL:-}" ] || cat tools/excluded-sources.txt)
echo "staged $(find "$S" -type f | wc -l) source files ($n left out by tools/excluded-sources.txt)"

#!/bin/bash
# Package app + library resources with aapt (v1, Debian), pin app ids via
# public.xml, generate R.java for the app's libraries, and write the
# Robolectric test_config.properties.
# usage: tools/aapt-package.sh <basedir>
set -euo pipefail
B=${1:-.}; cd "$B"
T=target
PKG=com.synelor.ducduc
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/generated-res $T/generated-sources/r $T/r-app-check
mkdir -p $T/generated-res/values $T/generated-sources/r $T/r-app-check $T/merged-assets

python3 tools/r_to_public_xml.py src/main/java/${PKG//.//}/R.java $T/generated-res/values/public.xml src/main/res

RES_ARGS=(-S $T/generated-res -S src/main/res)
EXTRA=()
rm -rf $T/aar-res; mkdir -p $T/aar-res
# framework attrs known to Debian's framework-res.apk (API 29)
aapt dump resources "$FRAMEWORK" 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > $T/aar-res/fw-attrs.txt
python3 tools/fix_res_for_aapt1.py $T/aar-res $T/aar-res/fw-attrs.txt $T/aars-main/* $T/aars-test/*
for d in $T/aars-main/* $T/aars-test/*; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  if [ -d "$T/aar-res/$n" ]; then RES_ARGS+=(-S "$T/aar-res/$n"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && EXTRA+=("$p")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/merged-assets/; fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/
EXTRA_PKGS=$(printf '%s\n' "${EXTRA[@]}" | sort -u | grep -v "^$PKG\$" | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  -A $T/merged-assets \
  -J $T/r-app-check \
  --extra-packages "$EXTRA_PKGS" \
  -F $T/resources.ap_

ANDROID_ALL=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-*.jar | head -1)
python3 tools/patch_r_styleables.py $T/aar-res/removed-attrs.txt "$ANDROID_ALL" $T/r-app-check
# the app's R (with the given ids pinned) and the library R classes are compiled;
# the hand-given R.java stays out of the build (tools/stage-sources.sh)
cp -r $T/r-app-check/. $T/generated-sources/r/

# check that aapt honoured the hand-given ids
python3 - "$T/r-app-check/${PKG//.//}/R.java" "src/main/java/${PKG//.//}/R.java" <<'PY'
import re, sys
def ids(p):
    s = open(p).read(); out = {}
    parts = re.split(r'static\s+final\s+class\s+(\w+)', s)
    for typ, body in zip(parts[1::2], parts[2::2]):
        for f in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;', body):
            out[(typ, f.group(1))] = int(f.group(2), 16)
    return out
gen, given = ids(sys.argv[1]), ids(sys.argv[2])
given = {k: v for k, v in given.items() if k in gen}  # names the res dirs define
bad = [(k, hex(v), hex(gen.get(k, 0))) for k, v in given.items() if gen.get(k) != v]
if bad:
    print("ID MISMATCH (given, aapt):", bad); sys.exit(1)
print(f"aapt ids match the hand-given R.java ({len(given)} ids)")
PY

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/$T/merged-assets
android_custom_package=$PKG
PROPS
echo "aapt: $(echo "$EXTRA_PKGS" | tr ':' '\n' | wc -l) extra R packages"

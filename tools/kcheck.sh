#!/bin/bash
# Quick compile check without Maven: kotlinc (with the Compose plugin) on the given .kt/.java files or dirs,
# against android-all, the library jars, the AAR classes and the last full build's classes
# (snapshots under $KCHECK, made by `tools/kcheck.sh --snapshot` after a build). Output goes to a temp dir.
# usage: tools/kcheck.sh [--snapshot] <file|dir>...
set -uo pipefail
KCHECK=${KCHECK:-/work/kcheck}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
M2=~/.m2/repository
if [ "${1:-}" = "--snapshot" ]; then
  rm -rf "$KCHECK/classes.new" "$KCHECK/r.new"; mkdir -p "$KCHECK"
  cp -r "$ROOT/target/classes" "$KCHECK/classes.new"
  cp -r "$ROOT/target/generated-sources/r" "$KCHECK/r.new"
  (cd "$ROOT" && mvn -q -B dependency:build-classpath -Dmdep.outputFile="$KCHECK/cp.txt" -Dmdep.includeScope=compile >/dev/null)
  rm -rf "$KCHECK/classes" "$KCHECK/r"; mv "$KCHECK/classes.new" "$KCHECK/classes"; mv "$KCHECK/r.new" "$KCHECK/r"
  echo "snapshot updated"; exit 0
fi
[ -d "$KCHECK/classes" ] || { echo "no snapshot yet in $KCHECK"; exit 2; }
CP=$(tr ':' '\n' < "$KCHECK/cp.txt" | grep -v '\.aar$' | paste -sd:)
ANDROID_ALL=$(ls $M2/org/robolectric/android-all/15-robolectric-14663667-2/android-all-*.jar | head -1)
KC=$M2/org/jetbrains/kotlin
COMPILER_CP=$KC/kotlin-compiler/2.1.20/kotlin-compiler-2.1.20.jar:$KC/kotlin-stdlib/2.1.20/kotlin-stdlib-2.1.20.jar:$KC/kotlin-script-runtime/2.1.20/kotlin-script-runtime-2.1.20.jar:$KC/kotlin-reflect/2.1.20/kotlin-reflect-2.1.20.jar:$M2/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$(ls $M2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.9.0/*.jar | head -1):$(ls $M2/org/jetbrains/annotations/13.0/*.jar | head -1)
OUT=$(mktemp -d /tmp/kcheck.XXXXXX)
# Hilt's generated supertypes come from kapt in the real build
cat > "$OUT/HiltShims.kt" <<'KT'
package com.synelor.ducduc
open class Hilt_DucDucApplication : android.app.Application()
KT
cat > "$OUT/HiltShims2.kt" <<'KT'
package com.synelor.ducduc.ui
open class Hilt_MainActivity : androidx.activity.ComponentActivity()
KT
java -Xmx${KCHECK_XMX:-4g} -cp "$COMPILER_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -Xplugin=$KC/kotlin-compose-compiler-plugin/2.1.20/kotlin-compose-compiler-plugin-2.1.20.jar \
  -jvm-target 17 -opt-in=androidx.compose.material3.ExperimentalMaterial3Api -no-stdlib -no-reflect -nowarn -Xsuppress-version-warnings \
  -cp "$KCHECK/classes:$CP:$ANDROID_ALL" -d "$OUT/out" \
  "$OUT/HiltShims.kt" "$OUT/HiltShims2.kt" "$KCHECK/r" "$@" 2>&1 | grep -v '^warning:' 
rc=${PIPESTATUS[0]}
rm -rf "$OUT"
exit $rc

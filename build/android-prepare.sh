#!/bin/bash
# Android build steps Maven has no plugin for. Called by maven-antrun-plugin in generate-sources,
# after maven-dependency-plugin copied every AAR to target/aar-files/main/ (compile/runtime scope) and
# target/aar-files/test/ (test-only AARs such as androidx.test:monitor).
#   0. unzip each AAR into target/aars/<name>/ (test ones: target/test-aars/<name>/)
#   1. unzip each AAR's classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes)
#   2. aapt (v1) -> target/generated-sources/r/**/R.java (one R per library package) + target/resources.ap_
#   3. target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources)
# usage: android-prepare.sh <basedir> <builddir> <app-package>
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r"

explode() { # <dir-of-.aar-files> <dest-root>
  rm -rf "$2"; mkdir -p "$2"
  local f
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    unzip -q -o "$f" -d "$2/$(basename "$f" .aar)"
  done
}
explode "$OUT/aar-files/main" "$OUT/aars"
explode "$OUT/aar-files/test" "$OUT/test-aars"

unzip_classes() { # <aar-dir> <dest>
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}

res_args=(); pkgs=()
for d in "$OUT"/aars/*/; do
  d=${d%/}
  unzip_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # an R class only for libraries that can reference R (non-empty R.txt); aapt v1 writes a full R per package
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
if [ -d "$OUT/test-aars" ]; then
  for d in "$OUT"/test-aars/*/; do unzip_classes "${d%/}" "$OUT/test-classes"; done
fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_" \
  --extra-packages "$extra"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS

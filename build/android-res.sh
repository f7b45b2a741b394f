#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources). Needs: aapt, android-framework-res, unzip.
#   $1 = ${project.basedir}  $2 = ${project.build.directory}  $3 = app package
#   $4 = extra R packages of the app's own code, colon separated (may be empty)
# 1. unzips every AAR that copy-dependencies put in target/aars/{main,all}
# 2. puts main AARs' classes.jar (+ libs/*.jar) into target/classes, test-only AARs' into target/test-classes
# 3. runs aapt once: R.java for the app + its extra packages + every AAR package whose bytecode uses its own R,
#    and target/app-resources.apk (binary resources for Robolectric)
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3; APP_EXTRA=${4:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do command -v $tool >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f $FRAMEWORK ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unjar() { unzip -qq -o "$1" -d "$2"; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

RES_DIRS=(); R_PKGS=()
[ -n "$APP_EXTRA" ] && IFS=: read -r -a R_PKGS <<< "$APP_EXTRA"
for f in "$T"/aars/main/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unjar "$j" "$T/classes"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$n" in androidx.*) ;; *) [ -d "$d/res" ] && RES_DIRS+=(-S "$d/res") ;; esac
  # AAR classes.jar ships without its R classes: generate <pkg>.R if the bytecode refers to it
  # (grep -c, not grep -q: an early close kills unzip with SIGPIPE, which pipefail reads as "no match")
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then R_PKGS+=("$pkg"); fi
done
# AARs that are only test dependencies (androidx.test:monitor from Robolectric, ...)
for f in "$T"/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$f")" ] && continue
  unzip -q -o -j "$f" classes.jar -d "$T/aar/test-$(basename "$f" .aar)"
  unjar "$T/aar/test-$(basename "$f" .aar)/classes.jar" "$T/test-classes"
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

EXTRA=(); [ ${#R_PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${R_PKGS[*]}")")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
# -S order = precedence: the app's res first, then the libraries (first match wins)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_DIRS[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK \
  -J "$T/generated-sources/r" \
  "${EXTRA[@]}" \
  -F "$T/app-resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/app-resources.apk
android_custom_package=$APP_PKG
PROPS

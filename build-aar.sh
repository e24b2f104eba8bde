#!/usr/bin/env bash
# AARs for a Maven-only Android build. Reads target/aar/{main,test}.txt (AAR paths in class path order, written
# by dependency:build-classpath), merges each AAR's classes.jar into target/classes (test-only AARs into
# target/test-classes), runs aapt1 over app res + AAR res, compiles all R classes, writes Robolectric's
# com/android/tools/test_config.properties.  Usage: build-aar.sh <basedir> <build dir> ["artifactIds to jetify"]
set -euo pipefail
BASE=$1; T=$2; JETIFY=" ${3:-} "
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR=$T/aar; GEN=$T/generated-sources/aapt; APK=$T/resources.ap_; MANIFEST=$BASE/src/main/AndroidManifest.xml
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"

jetify() { # <aar> -> path of a copy with android.support.* rewritten to androidx.* (jetifier-processor)
  local out="$AAR/jetified/$(basename "$1")"
  if [ ! -f "$out" ]; then
    mkdir -p "$AAR/jetified"
    [ -f "$AAR/jetifier.cp" ] || mvn -q -B -f "$BASE/tools/jetifier/pom.xml" dependency:build-classpath \
        -Dmdep.outputFile="$AAR/jetifier.cp" >&2
    java -cp "$(cat "$AAR/jetifier.cp")" "$BASE/tools/jetifier/Jetify.java" "$1" "$out" >&2
  fi
  echo "$out"
}
unpack() { # <aar> <class dir>: unzip once (patching what aapt1 rejects), merge its jars into <class dir>
  local d="$AAR/x/$(basename "$1" .aar)"
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
    # aapt2-only syntax: <id name=".."/>, and a format= on android: attrs inside declare-styleable
    if [ -d "$d/res" ]; then find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +; fi
    touch "$d/.unpacked"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -n "$j" -d "$2"; fi; done
}

mapfile -t MAIN < <(tr ':' '\n' < "$AAR/main.txt" | grep .)
mapfile -t ALL < <(tr ':' '\n' < "$AAR/test.txt" | grep .)
RESDIRS=(); PKGS=()
for f in "${MAIN[@]}"; do
  a=$(basename "$f" .aar)
  if [[ "$JETIFY" == *" ${a%-*} "* ]]; then f=$(jetify "$f"); fi
  unpack "$f" "$T/classes"
  d="$AAR/x/$a"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RESDIRS+=("$d/res"); fi
  # like AGP: an R class for every library whose R.txt is not empty (its code may use R for deps' res)
  if [ -s "$d/R.txt" ]; then PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
PKGS+=(com.example.apielib)   # the APIE module's own R, as its library build would make it
for f in "${ALL[@]}"; do   # test-only AARs (androidx.test:monitor, espresso-idling-resource): classes only
  printf '%s\n' "${MAIN[@]}" | grep -xF "$f" >/dev/null || unpack "$f" "$T/test-classes"
done

APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
if [ -f "$APK" ] && cmp -s "$AAR/main.txt" "$AAR/main.txt.built" && \
   [ -z "$(find "$BASE/src/main/res" "$MANIFEST" -newer "$APK" | head -1)" ]; then
  echo "aapt: resources up to date"
else
  rm -rf "$GEN"; mkdir -p "$GEN" "$AAR/ids/res/values"
  # aapt1 cannot resolve @id/x that precedes its @+id/x in the same layout: pre-declare every @+id
  { echo '<resources>'; { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "${RESDIRS[@]}" || true; } |
    sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'; echo '</resources>'; } > "$AAR/ids/res/values/ids.xml"
  S=(-S "$BASE/src/main/res"); for r in "${RESDIRS[@]}" "$AAR/ids/res"; do S+=(-S "$r"); done
  aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "${S[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$GEN" -F "$APK"
  # R of the app + every library package (same ids); compiled here so kotlinc/javac just see classes
  find "$GEN" -name R.java > "$AAR/r-sources.txt"
  javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" @"$AAR/r-sources.txt"
  cp "$AAR/main.txt" "$AAR/main.txt.built"
  echo "aapt: $APK, R for $APP_PKG + ${#PKGS[@]} library packages"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS

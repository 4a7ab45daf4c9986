#!/usr/bin/env bash
# Android glue for the Maven build. Called by exec-maven-plugin:
#   build-android.sh prepare          (generate-sources, before kapt)
#   build-android.sh drop-duplicates  (process-sources, after kapt)
# Needs: apt-get install aapt android-framework-res ; unzip
set -euo pipefail
cd "$(dirname "$0")"
T=target
ROOM_IMPLS="com/cyvotix/validador/data/local/AppDatabase_Impl.java com/cyvotix/validador/data/dao/LineHourDao_Impl.java"
case "${1:-}" in
prepare)
  FW=/usr/share/android-framework-res/framework-res.apk
  command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
  # sources: src/main/java without the files that pom.xml's leave.out names
  rm -rf $T/app-src; mkdir -p $T/app-src; cp -r src/main/java/. $T/app-src/
  for f in ${2:-}; do rm -rf "$T/app-src/$f"; done
  # stand-ins for outside code that no registry serves (each stubs/<name>/src holds their packages)
  for d in stubs/*/src; do [ -d "$d" ] && cp -r "$d/." $T/app-src/; done
  # the committed Room implementations stay out of kapt's sources (javac there would see them twice)
  rm -rf $T/room-impl
  for f in $ROOM_IMPLS; do mkdir -p "$(dirname "$T/room-impl/$f")"; mv "$T/app-src/$f" "$T/room-impl/$f"; done
  rm -rf $T/aar-classes $T/aar-test-classes; mkdir -p $T/aar-classes $T/aar-test-classes $T/test-classes/com/android/tools $T/generated-sources/r
  # 0. explode the AARs that maven-dependency-plugin copied (it has no 'aar' unarchiver)
  for kind in main test; do
    rm -rf $T/aar/$kind; mkdir -p $T/aar/$kind
    for a in $T/aar/$kind-files/*.aar; do [ -f "$a" ] && unzip -qo "$a" -d "$T/aar/$kind/$(basename "$a" .aar)"; done
  done
  # 0b. AAPT2-era syntax that aapt 1 rejects: <id name=x/> in values, and a format= on a redeclared android: attr
  find $T/aar/main -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e '/android:lStar/d'
  #     and forward references to ids that a later element declares (aapt 1 resolves in order)
  find $T/aar/main -path '*/res/*/*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  # 1. AAR classes onto the class paths: main AARs -> target/aar-classes, test-only AARs -> target/aar-test-classes
  for d in $T/aar/main/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/aar-classes -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/aar-classes -x 'META-INF/MANIFEST.MF'; done
  done
  for d in $T/aar/test/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/aar-test-classes -x 'META-INF/MANIFEST.MF'
  done
  # 2. aapt: app res first (wins), then every AAR's res; R for the app and for every AAR package
  RES=(-S src/main/res); PKGS=()
  for d in $T/aar/main/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && PKGS+=("$p")
  done
  EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
  ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
  rm -rf $T/generated-sources/r/*
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
    -I "$FW" -J $T/generated-sources/r --extra-packages "$EXTRA" \
    -F $T/resources.ap_
  # 3. Robolectric binary resources: tell it where the manifest and the compiled .ap_ are
  cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cyvotix.validador
EOF
  echo "build-android: $(ls -d $T/aar/main/*/ | wc -l) main AARs, $(ls -d $T/aar/test/*/ 2>/dev/null | wc -l) test AARs, R for $(echo "$EXTRA" | tr : '\n' | wc -l) library packages"
  ;;
drop-duplicates)
  # Room would regenerate these; the committed copies in src/main/java win.
  K=$T/generated-sources/kapt/compile
  for f in $ROOM_IMPLS; do
    if [ -f "$K/$f" ] && [ -f "$T/room-impl/$f" ]; then rm -f "$K/$f"; echo "build-android: dropped generated duplicate $f"; fi
  done
  ;;
*) echo "usage: $0 prepare|drop-duplicates" >&2; exit 2;;
esac

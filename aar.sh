#!/bin/bash
# generate-sources step (exec-maven-plugin): every AAR in target/aars.txt (written by dependency:build-classpath)
# -> classes.jar unpacked into target/classes; res/ linked with the app's res in ONE aapt v1 run
# -> target/resources.ap_ (read by Robolectric) + R classes for the app and every library package.
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { apt-get update -q && apt-get install -y -q aapt android-framework-res; }
rm -rf target/aar target/r && mkdir -p target/aar target/r target/classes
RES=(-S src/main/res) PKGS=()                # first -S wins: app res overrides library res
for aar in $(tr : ' ' < target/aars.txt); do
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do  # keep META-INF: Kotlin needs its *.kotlin_module files
    [ ! -f "$j" ] || unzip -qo "$j" -d target/classes
  done
  [ -d "$d/res" ] || continue
  # aapt2-only forms -> aapt v1: <id name=../>, format= on android: attrs, forward @id/ references
  find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e 's#"@id/#"@+id/#g' \
    -e 's#<attr format="[a-z|]*" name="android:#<attr name="android:#g' {} +
  RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -I $FW -M src/main/AndroidManifest.xml "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J target/r -F target/resources.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)

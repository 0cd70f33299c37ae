#!/bin/bash
# Unzips the AARs that Maven copied to target/aar, puts their classes beside the compiled code,
# patches their resources for Debian's aapt (v1) and makes R and target/resources.ap_ from them
# and from src/main/res. Called by the pom in generate-sources.
set -euo pipefail
T=target
X=$T/aar-unzipped
rm -rf $X $T/generated-sources/r
mkdir -p $X $T/classes $T/test-classes $T/generated-sources/r
packages="com.dratetia.etext:com.melvivik.libs.media.gallery:com.melvivik.mii.mediaplayertest:com.melvivik.mobile.customtagbar"
resources=()

patch_res() { # aapt2-only forms that aapt v1 and the API-29 framework refuse
  local res=$1
  find "$res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  find "$res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar"/>#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
  if grep -rqs 'name="android_lStar"' "$res"/values; then
    printf '<resources><attr name="android_lStar" format="float"/></resources>\n' > "$res/values/lstar.xml"
  fi
  find "$res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  find "$res" -path '*/color*/*.xml' -exec sed -i -e 's#android:lStar=#app:lStar=#g' {} +
}

unpack() { # $1 aar, $2 class output folder
  local d=$X/$(basename "$1" .aar)
  mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2"; done
  UNPACKED=$d
}

for aar in $T/aar/main/*.aar; do
  unpack "$aar" $T/classes
  d=$UNPACKED
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  packages="$packages:$p"
  if [ -d "$d/res" ]; then patch_res "$d/res"; resources+=(-S "$d/res"); fi
done
for aar in $T/aar/test/*.aar; do
  [ -e "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${resources[@]}" "${assets[@]}" \
  --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_

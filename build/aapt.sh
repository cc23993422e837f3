#!/bin/sh
# Unpacks the AARs in target/aar, their classes into target/classes, and links the app's resources
# with theirs into R and target/resources.ap_ (Debian's aapt, which reads only <item type="id">).
set -e
cd target
packages=
resources=
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    [ ! -f "$dir/res/values/values.xml" ] || sed -i 's/<id name=/<item type="id" name=/g' "$dir/res/values/values.xml"
    resources="$resources -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $resources \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_

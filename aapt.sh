#!/usr/bin/env bash
# Run by the build (pom.xml): unpacks the AARs that Maven copied to target/aar, putting their
# classes in target/classes, and links the app's, the stand-ins' and the AARs' resources with
# Debian's aapt into target/resources.apk and the R classes in target/generated-sources/r.
set -euo pipefail
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/aar-res $t/generated-sources/r
res=(-S src/main/res -S stubs/res)
pkgs=com.androidadvance.topsnackbar
for a in $t/aar/*.aar; do
    d=$t/aar-res/$(basename "$a" .aar)
    unzip -qqo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ]; then
        # This aapt rejects <id name=.../> in values files.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.apk

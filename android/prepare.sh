#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here:
#  - puts the classes of each unpacked AAR on the class path (main AARs into target/classes,
#    the test ones into target/test-libs, which surefire adds);
#  - runs Debian's aapt over the app's res and every AAR's res: R.java and target/resources.ap_;
#  - tells Robolectric where the resources and the manifest are;
#  - makes the key and trust store of the bank stand-in (stubs/bank) for this machine.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for kind in main test; do
    for aar in "$target/aars-$kind"/*.aar; do
        [ -f "$aar" ] || continue
        dir="${aar%.aar}"
        [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    done
done

for jar in "$target"/aars-main/*/classes.jar "$target"/aars-main/*/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
done
for jar in "$target"/aars-test/*/classes.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/test-libs"; fi
done

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars-main/*/; do
    if [ -d "$aar/res" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=hu.ixsavan.fruitsysordernew.fruitsysorder
EOF

if [ ! -f "$target/stub-bank.p12" ]; then
    keytool -genkeypair -alias bank -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=pay-api.raiffeisen.hu" -ext "SAN=dns:pay-api.raiffeisen.hu" \
        -keystore "$target/stub-bank.p12" -storetype PKCS12 -storepass stubstub -keypass stubstub -noprompt
    keytool -exportcert -alias bank -keystore "$target/stub-bank.p12" -storepass stubstub -file "$target/stub-bank.crt"
    keytool -importcert -alias bank -file "$target/stub-bank.crt" -keystore "$target/stub-trust.p12" \
        -storetype PKCS12 -storepass stubstub -noprompt
fi

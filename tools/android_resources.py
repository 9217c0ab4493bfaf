#!/usr/bin/env python3
"""Build step for the Maven build: unpacks the AndroidX/Material AARs that Maven copied to
target/aar, puts their classes on the class path (target/classes), rewrites their resources so
that Debian's aapt (API 29 framework) can link them, and runs aapt to make R and the resource
package that Robolectric loads (see src/test/resources/robolectric.properties)."""
import io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'idm.internet.download.manager.sdk.demo'


def rewrite_values(text):
    text = re.sub(r'<id ([^>]*?)/>', r'<item type="id" \1/>', text)
    text = re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', text)
    text = re.sub(r'<dimen name="(m3_fab_corner_size)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'<attr ([^>]*)name="(android:[^"]*)"([^>]*)/>',
                  lambda m: '<attr name="%s"/>' % m.group(2), text)
    return text


def newest(paths):
    return max(os.path.getmtime(os.path.join(folder, file)) for path in paths
               for folder, _, files in os.walk(path) for file in files)


def main(target, project):
    apk = os.path.join(target, 'resources.ap_')
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    inputs = [os.path.join(project, 'src', 'main', 'res'), os.path.join(target, 'aar')]
    if os.path.exists(apk) and os.path.getmtime(apk) > max(newest(inputs), os.path.getmtime(manifest),
                                                           os.path.getmtime(__file__)):
        return
    aars = sorted(f for f in os.listdir(os.path.join(target, 'aar')) if f.endswith('.aar'))
    classes = os.path.join(target, 'classes')
    res_root = os.path.join(target, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    packages, res_dirs, macros, xml = [], [], {}, {}
    for name in aars:
        with zipfile.ZipFile(os.path.join(target, 'aar', name)) as aar:
            entries = aar.namelist()
            packages.append(re.search(r'package="([^"]+)"', aar.read('AndroidManifest.xml').decode()).group(1))
            if 'classes.jar' in entries:
                with zipfile.ZipFile(io.BytesIO(aar.read('classes.jar'))) as jar:
                    for entry in jar.namelist():
                        if entry.endswith('.class') and not entry.startswith('META-INF/'):
                            jar.extract(entry, classes)
            out = os.path.join(res_root, name[:-4])
            for entry in entries:
                parts = entry.split('/')
                if parts[0] != 'res' or len(parts) != 3 or not parts[2]:
                    continue
                version = re.search(r'-v(\d+)$', parts[1])
                if version and int(version.group(1)) >= 30:
                    continue
                data = aar.read(entry)
                path = os.path.join(out, parts[1], parts[2])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                if entry.endswith('.xml'):
                    # Written below, once the macros of every AAR are known.
                    xml[path] = data.decode('utf-8')
                    for m in re.finditer(r'<macro name="([^"]*)">([^<]*)</macro>', xml[path]):
                        macros[m.group(1)] = m.group(2)
                else:
                    with open(path, 'wb') as f:
                        f.write(data)
            if os.path.isdir(out):
                res_dirs.append(out)
    for path, text in xml.items():
        text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], text)
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = rewrite_values(text)
        else:
            text = text.replace('"@id/', '"@+id/')
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '-J', gen, '-M', manifest,
               '-S', os.path.join(project, 'src', 'main', 'res')]
    for out in res_dirs:
        command += ['-S', out]
    command += ['--auto-add-overlay', '-I', FRAMEWORK, '-F', apk,
                '--extra-packages', ':'.join(p for p in packages if p != APP_PACKAGE)]
    subprocess.run(command, check=True)
    for folder, _, files in os.walk(gen):
        for file in files:
            path = os.path.join(folder, file)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            text = re.sub(r'(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\w+);',
                          r'\g<0>\1public static final int ColorStateListItem_android_lStar=\2;', text)
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (os.path.abspath(apk), os.path.abspath(manifest), APP_PACKAGE))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])

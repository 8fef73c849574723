#!/usr/bin/env python3
"""Build step (Maven's generate-sources): unpacks the AndroidX/Material AARs copied to
target/aars, puts their classes on the classpath (target/classes), rewrites a copy of their
res/ for Debian's aapt1, and runs aapt over src/main/res and the libraries' res.

Out: target/resources.ap_ (resources + manifest, for Robolectric), the libraries' R classes in
target/generated-sources/aapt (the app's, fragment's and drawerlayout's R are committed), and
Robolectric's test_config.properties in target/test-classes.
Usage: python3 build/resources.py [maven local repository]
"""
import glob, os, re, shutil, subprocess, sys, xml.etree.ElementTree as ET, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
REPO = sys.argv[1] if len(sys.argv) > 1 else os.path.expanduser('~/.m2/repository')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
COMMITTED_R = {'com.velvilio.emuldecks', 'androidx.fragment', 'androidx.drawerlayout'}


def pom_deps(name):
    """Group and artifact ids that the AAR g.a-v.aar depends on, read from its POM."""
    m = re.match(r'(.+)-(\d[^-]*(?:-[^-]+)?)\.aar$', name)
    base, ver = m.group(1), m.group(2)
    parts = base.split('.')
    for i in range(len(parts) - 1, 0, -1):
        g, a = '.'.join(parts[:i]), '.'.join(parts[i:])
        pom = os.path.join(REPO, *g.split('.'), a, ver, '%s-%s.pom' % (a, ver))
        if os.path.exists(pom):
            text = open(pom, encoding='utf-8').read()
            return base, set('%s.%s' % d for d in re.findall(
                r'<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>', text))
    return base, set()


def consumers_first(aars):
    """Orders the AARs so that each comes before the ones it depends on (aapt: leftmost -S wins)."""
    deps = dict(pom_deps(a) for a in aars)
    names = {pom_deps(a)[0]: a for a in aars}
    done, order = set(), []

    def visit(n):
        if n in done:
            return
        done.add(n)
        for d in sorted(deps.get(n, ())):
            if d in names:
                visit(d)
        order.append(n)
    for n in sorted(names):
        visit(n)
    return [names[n] for n in reversed(order)]


def rewrite_res(src, dst):
    """Copies one AAR's res/ with the rewrites aapt1 needs."""
    macros, fractions = {}, set()
    for f in glob.glob(os.path.join(src, 'values*', '*.xml')):
        text = open(f, encoding='utf-8').read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value.strip()
        fractions.update(re.findall(r'<dimen name="([^"]+)">-?[\d.]+%</dimen>', text))
    for d in os.listdir(src):
        if re.search(r'-v3\d', d):
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            s, t = os.path.join(src, d, f), os.path.join(dst, d, f)
            if not f.endswith('.xml'):
                shutil.copyfile(s, t)
                continue
            x = open(s, encoding='utf-8').read()
            x = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], x)
            x = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', x)
            x = re.sub(r'@dimen/([\w.]+)', lambda m: ('@fraction/' if m.group(1) in fractions else '@dimen/') + m.group(1), x)
            if d.startswith('values'):
                x = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', x)
                x = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', x)
                x = re.sub(r'<attr (?=[^>]*name="android:)([^>]*?)\s*format="[^"]*"', r'<attr \1', x)
                x = x.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                x = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', x)
            else:
                x = x.replace('"@id/', '"@+id/')
            open(t, 'w', encoding='utf-8').write(x)


def main():
    aars = sorted(os.path.basename(a) for a in glob.glob(os.path.join(T, 'aars', '*.aar')))
    classes = os.path.join(T, 'classes')
    res_dirs, packages = [], []
    for aar in consumers_first(aars):
        out = os.path.join(T, 'aar', aar[:-4])
        stamp = os.path.join(out, '.done')
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(os.path.join(T, 'aars', aar)):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(T, 'aars', aar)) as z:
                z.extractall(out)
            if os.path.isdir(os.path.join(out, 'res')):
                rewrite_res(os.path.join(out, 'res'), os.path.join(out, 'res-aapt1'))
            open(stamp, 'w').close()
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if not n.endswith('/') and (not n.startswith('META-INF/') or n.endswith('.kotlin_module')):
                            z.extract(n, classes)
        res = os.path.join(out, 'res-aapt1')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            package = ET.parse(os.path.join(out, 'AndroidManifest.xml')).getroot().get('package')
            if package not in COMMITTED_R and package not in packages:
                packages.append(package)

    gen = os.path.join(T, 'generated-sources', 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(T, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', manifest, '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-F', apk, '-m', '-J', gen, '--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    for package in COMMITTED_R:
        r = os.path.join(gen, *package.split('.'), 'R.java')
        if os.path.exists(r):
            os.remove(r)

    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.velvilio.emuldecks\n'
                % (manifest, apk))


if __name__ == '__main__':
    main()

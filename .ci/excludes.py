#!/usr/bin/env python3
# Keeps pom.xml's compiler <excludes> up to date. Run from the repository root
# after a change: it compiles every source file with javac, drops the files with errors, repeats until the
# rest compiles, then writes the dropped files into pom.xml, each with its first error.
# Work files go to $EXCLUDES_WORK (default target/excludes): excluded.txt and round1.err (all first errors).
import glob, os, re, shutil, subprocess

W = os.environ.get('EXCLUDES_WORK', 'target/excludes')
os.makedirs(W, exist_ok=True)
subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + W + '/cp.txt'], capture_output=True)
cp = open(W + '/cp.txt').read().strip()
files = glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/src/main/java/**/*.java', recursive=True)
excluded, reasons, rnd = {}, {}, 0
while True:
    rnd += 1
    shutil.rmtree(W + '/out', ignore_errors=True)
    os.makedirs(W + '/out')
    todo = [f for f in files if f not in excluded]
    open(W + '/files.lst', 'w').write('\n'.join(todo))
    p = subprocess.run(['javac', '-d', W + '/out', '-cp', cp, '--release', '11', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000',
                        '-nowarn', '-proc:none', '-implicit:none', '-J-Xmx3g', '@' + W + '/files.lst'], capture_output=True, text=True)
    if rnd == 1:
        open(W + '/round1.err', 'w').write(p.stderr)
    first = {}
    for m in re.finditer(r'^(\S+\.java):\d+: error: (.*)\n(?:.*\n){0,2}?\s*symbol:\s+(.*)|^(\S+\.java):\d+: error: (.*)', p.stderr, re.M):
        f = m.group(1) or m.group(4)
        if f not in first:
            first[f] = (m.group(2) + ': ' + m.group(3)) if m.group(1) else m.group(5)
    bad = set(re.findall(r'^(\S+\.java):\d+: error:', p.stderr, re.M))
    print('round %d: %d files, %d with errors' % (rnd, len(todo), len(bad)), flush=True)
    if not bad:
        if p.returncode != 0:
            raise SystemExit(p.stderr[-3000:])
        break
    for b in bad:
        excluded[b] = rnd
        reasons[b] = first.get(b, '?')
open(W + '/excluded.txt', 'w').write('\n'.join('%s\t%d\t%s' % (f, excluded[f], reasons[f]) for f in sorted(excluded)))

out = ['            <!-- Files that do not compile yet; each line gives its first error (a missing class, or one that is excluded here) -->']
for f in sorted(excluded):
    why = reasons[f].replace('--', '- -').replace('<', '(').replace('>', ')')[:120]
    out.append('            <exclude>%s</exclude> <!-- %s -->' % (f.split('src/main/java/')[1], why))
s = open('pom.xml').read()
s = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + '\n'.join(out) + m.group(2), s, flags=re.S)
open('pom.xml', 'w').write(s)
print('excluded %d, compiled %d' % (len(excluded), len(files) - len(excluded)))

#!/usr/bin/env python3
"""Recompute tools/excluded-sources.txt: start from every file of src/main/java, compile with tools/kcheck.sh,
leave out each file that has a compile error (the first error is its reason), and repeat until the rest compiles.
usage: tools/update-excluded.py"""
import os, re, subprocess, sys
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, 'tools/excluded-sources.txt')
HEAD = ['# Files of src/main/java (paths relative to it) that are not compiled yet, one a line, with the reason.',
        '# The checked-in Hilt/Dagger output and R.java are always left out (tools/stage-sources.sh).',
        '# Made by tools/update-excluded.py: "kept out" entries are set by hand (other versions, decompiler output, second copies);',
        '# any other reason is the file\'s first compile error.']
excluded = {}  # entries whose reason starts with "javac" (the Java compile) or "kept out" (by hand) are kept
for line in open(LIST):
    if ('  # javac' in line or '  # kept out' in line) and not line.startswith('#'):
        p, _, why = line.rstrip('\n').partition('  # ')
        excluded[p] = why
err = re.compile(r'^(target/staged-src/|stubs/)([^:]+):(\d+):\d+: error: (.*)$')
for round_ in range(30):
    subprocess.run(['bash', 'tools/stage-sources.sh', '.'], cwd=ROOT, check=True, capture_output=True, env=dict(os.environ, STAGE_ALL='1'))
    staged = os.path.join(ROOT, 'target/staged-src')
    for p in excluded:
        fp = os.path.join(staged, p)
        if os.path.exists(fp): os.remove(fp)
    r = subprocess.run(['bash', 'tools/kcheck.sh', 'target/staged-src'] + (['stubs'] if os.path.isdir(os.path.join(ROOT, 'stubs')) else []),
                       cwd=ROOT, capture_output=True, text=True, env=dict(os.environ, KCHECK_XMX='8g'))
    new = {}
    for line in r.stdout.splitlines():
        m = err.match(line)
        if m and m.group(1) == 'target/staged-src/' and m.group(2) not in excluded and m.group(2) not in new:
            new[m.group(2)] = m.group(4)[:160]
        elif m and m.group(1) == 'stubs/':
            print('stubs error:', line)
    print(f'round {round_}: {len(new)} more files fail', flush=True)
    if not new:
        if r.returncode != 0:
            print(r.stdout[-3000:]); sys.exit(1)
        break
    excluded.update(new)
with open(LIST, 'w') as f:
    f.write('\n'.join(HEAD) + '\n')
    for p in sorted(excluded):
        f.write(f'{p}  # {excluded[p]}\n')
print(f'{len(excluded)} files left out')

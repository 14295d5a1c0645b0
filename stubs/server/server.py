#!/usr/bin/env python3
"""Stand-in server for the two web services the app talks to, run on this machine.

1. The app maker's account/news web server (VaultFileHelper.baseUrl and the addresses built on it):
   accounts (register, sign in with an HMAC-signed JWT, validate, users lookup), mail verification
   and forgotten-password codes, PIN / plan mails, the news/update JSON, the feature list, and the
   privacy, help, open and member pages. No mail can be sent: every "mail" is printed to stdout and
   written to DATA/outbox.log and DATA/mail/<address>.txt so a tester can read the code.
   The membership level call (membership/levels, action=get_user_levels) is a purchase check:
   it always answers that no plan is active ({"response": []}); nothing changes that.
2. Google Drive v3's REST API, for the calls the app's google-api-services-drive client makes:
   files.list (spaces, q, fields, pageSize, pageToken), files.create with a resumable media upload
   (uploadType=resumable, chunked, gzip-encoded or not), files.get (metadata, or alt=media with Range),
   files.delete and about.get (storageQuota). Uploaded files are kept under DATA/drive/.
   Any non-empty "Authorization: Bearer" token is accepted.

Start: python3 stubs/server/server.py [--port 8765] [--data DIR] [--quota BYTES]
   (or the environment: FV_PORT, FV_DATA, FV_DRIVE_QUOTA). It listens on 127.0.0.1 only.
   DATA defaults to a new temporary folder. DATA/news.json and DATA/data.json, when present,
   replace the default news/update and feature-list replies.
"""
import argparse, base64, gzip, hashlib, hmac, html, json, os, re, secrets, tempfile, threading, time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

LOCK = threading.Lock()
DATA = None
QUOTA = 15 * 1024 ** 3
STATE = {}
UPLOADS = {}  # resumable upload sessions: upload_id -> {"meta", "received", "fields"}

def log(*args):
    print(time.strftime('%H:%M:%S'), *args, flush=True)

def path(*parts):
    return os.path.join(DATA, *parts)

def save():
    tmp = path('state.json.tmp')
    with open(tmp, 'w') as f:
        json.dump(STATE, f, indent=1)
    os.replace(tmp, path('state.json'))

def load():
    global STATE
    for d in ('drive', 'uploads', 'mail'):
        os.makedirs(path(d), exist_ok=True)
    try:
        with open(path('state.json')) as f:
            STATE = json.load(f)
    except (OSError, ValueError):
        STATE = {}
    for k, v in (('secret', secrets.token_hex(32)), ('auth_code', secrets.token_hex(8)),
                 ('membership_code', secrets.token_hex(8)), ('next_user', 1)):
        STATE.setdefault(k, v)
    for k in ('users', 'verified', 'codes', 'files'):
        STATE.setdefault(k, {})
    save()

def b64twice(text):
    return base64.b64encode(base64.b64encode(text.encode('utf-8'))).decode('ascii')

def unb64twice(value):
    try:
        return base64.b64decode(base64.b64decode(value or '')).decode('utf-8').strip()
    except (ValueError, UnicodeDecodeError):
        return ''

def now_rfc3339():
    return datetime.now(timezone.utc).strftime('%Y-%m-%dT%H:%M:%S.%f')[:-3] + 'Z'

def valid_mail(mail):
    return re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', mail or '') is not None

def send_mail(to, subject, text):
    """Stands in for mailing: prints the message and keeps it in the data folder."""
    line = '%s To: %s | %s | %s' % (now_rfc3339(), to, subject, text)
    log('MAIL', line)
    for name in ('outbox.log', os.path.join('mail', re.sub(r'[^A-Za-z0-9@._+-]', '_', to) + '.txt')):
        with open(path(name), 'a') as f:
            f.write(line + '\n')


# ---- accounts and tokens -------------------------------------------------------------------

def hash_password(password, salt):
    return hashlib.pbkdf2_hmac('sha256', password.encode('utf-8'), bytes.fromhex(salt), 100000).hex()

def b64url(raw):
    return base64.urlsafe_b64encode(raw).rstrip(b'=').decode('ascii')

def make_jwt(user):
    header = b64url(json.dumps({'alg': 'HS256', 'typ': 'JWT'}).encode())
    payload = b64url(json.dumps({'id': user['ID'], 'email': user['user_email'],
                                 'iat': int(time.time()), 'exp': int(time.time()) + 30 * 86400}).encode())
    sig = hmac.new(STATE['secret'].encode(), (header + '.' + payload).encode(), hashlib.sha256).digest()
    return header + '.' + payload + '.' + b64url(sig)

def check_jwt(token):
    """Returns the token's payload when its signature is ours and it has not expired, else None."""
    try:
        header, payload, sig = token.split('.')
        want = hmac.new(STATE['secret'].encode(), (header + '.' + payload).encode(), hashlib.sha256).digest()
        if not hmac.compare_digest(b64url(want), sig):
            return None
        data = json.loads(base64.urlsafe_b64decode(payload + '=' * (-len(payload) % 4)))
        return data if data.get('exp', 0) > time.time() else None
    except (ValueError, AttributeError):
        return None

def public_user(user):
    return {k: user[k] for k in ('ID', 'user_login', 'user_email', 'user_registered', 'user_status', 'display_name')}

def fail(message, code):
    return 400, {'success': False, 'data': {'message': message, 'errorCode': code}}


def register(form, base):
    mail, password = form.get('email', '').strip(), form.get('password', '')
    if STATE['auth_code'] not in form:
        return fail('Invalid Auth Code provided.', 13)
    if not valid_mail(mail):
        return fail('Invalid email address.', 38)
    if password == '':
        return fail('The password can not be empty.', 39)
    with LOCK:
        if mail.lower() in STATE['users']:
            return fail('User already exists.', 38)
        salt = secrets.token_hex(16)
        user = {'ID': str(STATE['next_user']), 'user_login': mail, 'user_email': mail, 'display_name': mail,
                'user_registered': time.strftime('%Y-%m-%d %H:%M:%S'), 'user_status': '1',
                'salt': salt, 'hash': hash_password(password, salt)}
        STATE['next_user'] += 1
        STATE['users'][mail.lower()] = user
        STATE['codes']['confirm:' + mail.lower()] = code = secrets.token_hex(8)
        save()
    send_mail(mail, 'Folder Vault account', 'Confirm your mail: %sverify/confirm?mail=%s&code=%s' % (base, quote(mail), code))
    return 200, {'success': True, 'id': user['ID'], 'message': 'User was successfully created.',
                 'user': public_user(user)}

def sign_in(form):
    mail, password = form.get('email', '').strip().lower(), form.get('password', '')
    if STATE['auth_code'] not in form:
        return fail('Invalid Auth Code provided.', 13)
    user = STATE['users'].get(mail)
    if user is None or not hmac.compare_digest(user['hash'], hash_password(password, user['salt'])):
        return fail('Wrong user credentials.', 48)
    return 200, {'success': True, 'data': {'jwt': make_jwt(user)}}

def validate(token):
    payload = check_jwt(token or '')
    user = STATE['users'].get(str(payload.get('email', '')).lower()) if payload else None
    if user is None:
        return fail('The JWT is not valid.', 14)
    return 200, {'success': True, 'data': {'user': public_user(user),
                                           'jwt': [{'token': token, 'payload': payload}]}}

def verification(form):
    """verify/: the account state of a mail, sent back Base64-encoded twice."""
    mail = unb64twice(form.get('id')).lower()
    user = STATE['users'].get(mail)
    return 200, b64twice(json.dumps({'user_status': user['user_status'] if user else '0',
                                     'email_verified': STATE['verified'].get(mail, False)}))

def send_code(form, subject):
    """registration.php / forgot_password.php: mails the code the app made for this address."""
    mail, code = unb64twice(form.get('id')), unb64twice(form.get('otp'))
    if not valid_mail(mail) or not code:
        return 200, {'status': 0}
    with LOCK:
        STATE['codes'][mail.lower()] = code
        save()
    send_mail(mail, subject, 'Your code is ' + code)
    return 200, {'status': 1}

def confirm_mail(query):
    """verify/confirm: the link mailed at registration marks the account's mail verified."""
    mail = query.get('mail', '').lower()
    with LOCK:
        if not query.get('code') or STATE['codes'].get('confirm:' + mail) != query.get('code'):
            return 'This link is not valid.'
        del STATE['codes']['confirm:' + mail]
        STATE['verified'][mail] = True
        save()
    return 'Your mail %s is verified.' % mail

def verify_account(form):
    mail = unb64twice(form.get('id')).lower()
    with LOCK:
        if mail not in STATE['codes']:
            return 200, {'status': 0}
        del STATE['codes'][mail]
        STATE['verified'][mail] = True
        save()
    log('mail verified', mail)
    return 200, {'status': 1}

def send_pin(form):
    mail, pin = unb64twice(form.get('id')), unb64twice(form.get('pin'))
    if not valid_mail(mail) or not pin:
        return 200, {'status': 0}
    send_mail(mail, 'Folder Vault PIN', 'The PIN of folder "%s" is %s' % (form.get('folder', ''), pin))
    return 200, {'status': 1}

def send_plan(form, base):
    mail = unb64twice(form.get('id'))
    if not valid_mail(mail):
        return 200, {'status': 0}
    send_mail(mail, 'Folder Vault plans', 'See the plans at ' + base + 'membership/login')
    return 200, {'status': 1}

def reset_password(form):
    """membership/login form and jwt/user/reset_password: step 1 mails a code (the same one again while
    it is unused), step 2 (code + new password) sets the password. Returns (done, message)."""
    mail, code, password = form.get('email', '').strip().lower(), form.get('code', ''), form.get('password', '')
    user = STATE['users'].get(mail)
    if user is None:
        return False, 'No account uses that address.'
    with LOCK:
        if not code:
            code = STATE['codes'].setdefault('reset:' + mail, '%06d' % secrets.randbelow(1000000))
            save()
            send_mail(mail, 'Folder Vault password reset', 'Your code is ' + code)
            return True, 'A code was sent to ' + mail + '.'
        if STATE['codes'].get('reset:' + mail) != code or password == '':
            return False, 'Wrong code, or an empty password.'
        del STATE['codes']['reset:' + mail]
        user['salt'] = secrets.token_hex(16)
        user['hash'] = hash_password(password, user['salt'])
        save()
    return True, 'The password was changed.'


# ---- news and pages ------------------------------------------------------------------------

def read_json(name, default):
    try:
        with open(path(name)) as f:
            return json.load(f)
    except (OSError, ValueError):
        return default

def news(base):
    return read_json('news.json', {
        'ver': '1.0', 'must': 'no', 'notes': 'Folder Vault 1.0', 'url': base + 'android/help.php',
        'home': [{'enable': 'no', 'title': 'Folder Vault', 'content': 'Welcome to Folder Vault.',
                  'btn': 'Help', 'url': base + 'android/help.php', 'must': 'no'}],
        'update': {'version': 1, 'message': 'Folder Vault is up to date.', 'url': base + 'android/help.php'}})

def features(base):
    return read_json('data.json', {'data': [
        {'status': 1, 'title': 'Help', 'description': 'How to use Folder Vault.',
         'link': base + 'android/help.php', 'icon': ''}]})


PAGES = {
    '/privacy': ('Privacy policy', 'Folder Vault keeps your files on your device, hidden behind your PIN. '
                 'Your account holds only your mail address and a salted password hash. Files you back up '
                 'go to your own Google Drive app folder. Nothing is sold or shared.'),
    '/android/help.php': ('Help', 'Set a PIN, add folders and move photos, videos, audio and documents in. '
                          'Forgot the PIN? Use the recovery mail. Back up with Google Drive in the settings.'),
    '/android/open.php': ('Open the hidden app', 'With its icon hidden, Folder Vault still opens links: '
                          'open this page and choose Folder Vault to open it.'),
    '/': ('Folder Vault', 'Keep photos, videos, audio and documents private. See the '
          '<a href="privacy/">privacy policy</a> and the <a href="android/help.php">help</a>.'),
}

def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body><h1>%s</h1><p>%s</p></body></html>' % (title, title, body))

def login_page(message=''):
    return page('Member account', html.escape(message) + '</p>'
                '<form method="post"><p>Mail <input name="email"> Code <input name="code"> '
                'New password <input name="password" type="password"> <button>Reset password</button>'
                '</p></form><p>Leave the code empty to have one mailed.')


# ---- Google Drive v3 -----------------------------------------------------------------------

class DriveError(Exception):
    def __init__(self, code, reason, message):
        Exception.__init__(self, message)
        self.code, self.reason, self.message = code, reason, message

    def body(self):
        return {'error': {'code': self.code, 'message': self.message,
                          'errors': [{'domain': 'global', 'reason': self.reason, 'message': self.message}]}}

def parse_fields(spec):
    """'files(id,name),nextPageToken' -> {'files': {'id': {}, 'name': {}}, 'nextPageToken': {}}."""
    tree, stack, name = {}, [], ''
    node = tree
    for ch in spec + ',':
        if ch in ',()':
            name = name.strip()
            if ch == '(':
                node[name] = node.get(name) or {}
                stack.append(node)
                node = node[name]
            elif name:
                node.setdefault(name, {})
            if ch == ')':
                node = stack.pop()
            name = ''
        else:
            name += ch
    return tree

def pick(obj, tree):
    if not tree or '*' in tree:
        return obj
    if isinstance(obj, list):
        return [pick(o, tree) for o in obj]
    return {k: pick(obj[k], sub) for k, sub in tree.items() if k in obj}

def file_json(meta):
    out = {k: v for k, v in meta.items() if k != 'space'}
    out['size'] = str(meta['size'])
    out['kind'] = 'drive#file'
    return out

def file_reply(meta, fields):
    """A file as asked by fields; without fields, Drive's default kind, id, name, mimeType."""
    if fields:
        return pick(file_json(meta), fields)
    return {'kind': 'drive#file', 'id': meta['id'], 'name': meta['name'], 'mimeType': meta['mimeType']}

Q_TERM = re.compile(r"\s*(?:(name|mimeType)\s*(=|!=|contains)\s*'((?:[^'\\]|\\.)*)'"
                    r"|'((?:[^'\\]|\\.)*)'\s+in\s+parents|trashed\s*=\s*(true|false))\s*(and\s|$)")

def parse_q(q):
    """The q terms the app uses, joined by 'and': name = / != / contains 'x', mimeType = 'x',
    'x' in parents, trashed = false. Returns a test for a file's metadata."""
    tests, pos = [], 0
    while pos < len(q.strip()):
        m = Q_TERM.match(q, pos)
        if m is None:
            raise DriveError(400, 'invalid', 'Invalid Value')
        key, op, value, parent, trashed = m.group(1, 2, 3, 4, 5)
        if key:
            value = re.sub(r'\\(.)', r'\1', value)
            tests.append(lambda f, k=key, o=op, v=value: {'=': f[k] == v, '!=': f[k] != v, 'contains': v in f[k]}[o])
        elif parent is not None:
            tests.append(lambda f, v=re.sub(r'\\(.)', r'\1', parent): v in f['parents'])
        else:
            tests.append(lambda f, v=trashed: v == 'false')
        pos = m.end()
    return lambda f: all(test(f) for test in tests)

def usage():
    return sum(m['size'] for m in STATE['files'].values())

def new_file(meta, data):
    if usage() + len(data) > QUOTA:
        raise DriveError(403, 'storageQuotaExceeded', 'The user\'s Drive storage quota has been exceeded.')
    fid = secrets.token_urlsafe(24).replace('-', 'a').replace('_', 'b')
    parents = meta.get('parents') or ['root']
    with open(path('drive', fid), 'wb') as f:
        f.write(data)
    stamp = now_rfc3339()
    entry = {'id': fid, 'name': meta.get('name', 'Untitled'), 'mimeType': meta.get('mimeType') or 'application/octet-stream',
             'parents': parents, 'size': len(data),
             'createdTime': stamp, 'modifiedTime': stamp, 'starred': bool(meta.get('starred', False)),
             'md5Checksum': hashlib.md5(data).hexdigest(),
             'space': 'appDataFolder' if 'appDataFolder' in parents else 'drive'}
    if meta.get('description') is not None:
        entry['description'] = meta['description']
    with LOCK:
        STATE['files'][fid] = entry
        save()
    log('drive: stored', entry['name'], len(data), 'bytes as', fid)
    return entry

def get_file(fid):
    meta = STATE['files'].get(fid)
    if meta is None:
        raise DriveError(404, 'notFound', 'File not found: %s.' % fid)
    return meta


# ---- HTTP ----------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'FvStandIn/1.0'

    def log_message(self, fmt, *args):
        log(self.address_string(), fmt % args)

    def body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    break
                data += self.rfile.read(size)
                self.rfile.readline()
        else:
            data = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if self.headers.get('Content-Encoding', '').lower() == 'gzip':
            data = gzip.decompress(data)
        return data

    def reply(self, status, payload, ctype=None, headers=None):
        if isinstance(payload, (dict, list)):
            payload, ctype = json.dumps(payload), ctype or 'application/json; charset=UTF-8'
        if isinstance(payload, str):
            payload = payload.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype or 'text/plain; charset=UTF-8')
        self.send_header('Content-Length', str(len(payload)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(payload)

    def base(self):
        return 'http://%s/' % (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)

    def do_GET(self):
        self.route()

    do_POST = do_PUT = do_DELETE = do_HEAD = do_GET

    def route(self):
        url = urlsplit(self.path)
        p = re.sub(r'/+', '/', url.path).rstrip('/') or '/'
        query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        raw = self.body()
        try:
            if p.startswith('/drive/v3') or p.startswith('/upload/drive/v3'):
                return self.drive(p, query, raw)
            form = {k: v[-1] for k, v in parse_qs(raw.decode('latin-1'), keep_blank_values=True).items()}
            self.account(p, query, form)
        except DriveError as e:
            self.reply(e.code, e.body())

    def account(self, p, query, form):
        base = self.base()
        if p == '/users':
            self.reply(200, b64twice(json.dumps({'code': {'auth_code': STATE['auth_code'],
                                                          'membership_code': STATE['membership_code']}})))
        elif p == '/jwt/users' and self.command == 'POST':
            self.reply(*register(form, base))
        elif p == '/jwt/token' and self.command == 'POST':
            self.reply(*sign_in(form))
        elif p == '/jwt/validate':
            self.reply(*validate(query.get('token') or form.get('token')))
        elif p == '/verify/confirm':
            self.reply(200, page('Mail verification', html.escape(confirm_mail(query))), 'text/html; charset=UTF-8')
        elif p == '/verify':
            self.reply(*verification(form))
        elif p == '/membership/levels':
            # Purchase check: no plan is ever active here.
            self.reply(200, {'response': []})
        elif p == '/membership/login':
            self.reply(200, login_page(reset_password(form)[1] if self.command == 'POST' else ''), 'text/html; charset=UTF-8')
        elif p == '/jwt/user/reset_password' and self.command == 'POST':
            done, message = reset_password(form)
            self.reply(*((200, {'success': True, 'message': message}) if done else fail(message, 49)))
        elif p == '/api/registration.php':
            self.reply(*send_code(form, 'Folder Vault mail verification'))
        elif p == '/api/forgot_password.php':
            self.reply(*send_code(form, 'Folder Vault password recovery'))
        elif p == '/api/verify_account.php':
            self.reply(*verify_account(form))
        elif p == '/api/send_pin.php':
            self.reply(*send_pin(form))
        elif p == '/android/send_plan.php':
            self.reply(*send_plan(form, base))
        elif p in ('/api/news.php', '/android/news.php'):
            self.reply(200, b64twice(json.dumps(news(base))))
        elif p == '/android/data.php':
            self.reply(200, features(base))
        elif p in PAGES:
            self.reply(200, page(PAGES[p][0], PAGES[p][1]), 'text/html; charset=UTF-8')
        else:
            self.reply(404, page('Not found', html.escape(p)), 'text/html; charset=UTF-8')

    def drive(self, p, query, raw):
        auth = self.headers.get('Authorization', '')
        if not auth.startswith('Bearer ') or not auth[7:].strip():
            raise DriveError(401, 'authError', 'Invalid Credentials')
        fields = parse_fields(query.get('fields', ''))
        m = re.fullmatch(r'/(upload/)?drive/v3/(files|about)(?:/([^/]+))?', p)
        if m is None:
            raise DriveError(404, 'notFound', 'Not Found')
        upload, kind, fid = m.groups()
        if kind == 'about':
            if not fields:
                raise DriveError(400, 'required', "The 'fields' parameter is required for this method.")
            used = usage()
            return self.reply(200, pick({'kind': 'drive#about', 'storageQuota': {
                'limit': str(QUOTA), 'usage': str(used), 'usageInDrive': str(used), 'usageInDriveTrash': '0'}}, fields))
        if upload:
            return self.upload(query, raw, fields)
        if fid is None and self.command == 'GET':
            return self.list_files(query, fields)
        meta = get_file(fid)
        if self.command == 'DELETE':
            with LOCK:
                del STATE['files'][fid]
                save()
            os.remove(path('drive', fid))
            log('drive: deleted', meta['name'])
            return self.reply(204, b'')
        if query.get('alt') == 'media':
            return self.media(meta)
        self.reply(200, file_reply(meta, fields))

    def list_files(self, query, fields):
        spaces = query.get('spaces', 'drive').split(',')
        test = parse_q(query.get('q', ''))
        found = [f for f in STATE['files'].values() if f['space'] in spaces and test(f)]
        found.sort(key=lambda f: (f['createdTime'], f['id']))
        size = min(max(int(query.get('pageSize') or 100), 1), 1000)
        token = query.get('pageToken', '')
        if token and not re.fullmatch(r'p\d+', token):
            raise DriveError(400, 'invalid', 'Invalid Value')
        start = int(token[1:]) if token else 0
        out = {'kind': 'drive#fileList', 'incompleteSearch': False}
        if start + size < len(found):
            out['nextPageToken'] = 'p%d' % (start + size)
        out['files'] = [file_reply(f, fields.get('files', {'*': {}}) if fields else None) for f in found[start:start + size]]
        self.reply(200, pick(out, fields))

    def media(self, meta):
        with open(path('drive', meta['id']), 'rb') as f:
            data = f.read()
        total = len(data)
        rng = re.fullmatch(r'bytes=(\d+)-(\d*)', self.headers.get('Range', '').strip())
        if rng is None or total == 0:
            return self.reply(200, data, meta['mimeType'])
        start = int(rng.group(1))
        end = min(int(rng.group(2)) if rng.group(2) else total - 1, total - 1)
        if start >= total:
            return self.reply(416, b'', headers={'Content-Range': 'bytes */%d' % total})
        self.reply(206, data[start:end + 1], meta['mimeType'], {'Content-Range': 'bytes %d-%d/%d' % (start, end, total)})

    def upload(self, query, raw, fields):
        # The app's uploader runs with direct upload off: the resumable protocol only.
        if query.get('uploadType') != 'resumable':
            raise DriveError(400, 'invalid', 'Invalid Value')
        if self.command == 'POST':
            meta = json.loads(raw or b'{}')
            meta.setdefault('mimeType', self.headers.get('X-Upload-Content-Type'))
            total = self.headers.get('X-Upload-Content-Length')
            if total and usage() + int(total) > QUOTA:
                raise DriveError(403, 'storageQuotaExceeded', 'The user\'s Drive storage quota has been exceeded.')
            uid = secrets.token_hex(16)
            UPLOADS[uid] = {'meta': meta, 'received': 0, 'fields': query.get('fields', '')}
            open(path('uploads', uid), 'wb').close()
            loc = self.base() + 'upload/drive/v3/files?uploadType=resumable&upload_id=' + uid
            return self.reply(200, b'', headers={'Location': loc})
        session = UPLOADS.get(query.get('upload_id', ''))
        if session is None:
            raise DriveError(404, 'notFound', 'No such upload session.')
        rng = re.fullmatch(r'bytes (?:(\d+)-(\d+)|\*)/(\d+|\*)', self.headers.get('Content-Range', 'bytes */*').strip())
        if rng is None:
            raise DriveError(400, 'invalid', 'Invalid Content-Range')
        if rng.group(1) is not None:
            if int(rng.group(1)) != session['received']:
                raise DriveError(400, 'invalid', 'Chunk does not start at byte %d.' % session['received'])
            with open(path('uploads', query['upload_id']), 'ab') as f:
                f.write(raw)
            session['received'] += len(raw)
        if rng.group(3) != '*' and session['received'] >= int(rng.group(3)):
            uid = query['upload_id']
            with open(path('uploads', uid), 'rb') as f:
                data = f.read()
            os.remove(path('uploads', uid))
            del UPLOADS[uid]
            meta, fields = new_file(session['meta'], data), parse_fields(session['fields']) or fields
            return self.reply(200, file_reply(meta, fields))
        headers = {'Range': 'bytes=0-%d' % (session['received'] - 1)} if session['received'] else {}
        self.reply(308, b'', headers=headers)

def main():
    global DATA, QUOTA
    ap = argparse.ArgumentParser(description='Account/news and Google Drive v3 stand-in server.')
    ap.add_argument('--port', type=int, default=int(os.environ.get('FV_PORT', '8765')))
    ap.add_argument('--data', default=os.environ.get('FV_DATA') or None)
    ap.add_argument('--quota', type=int, default=int(os.environ.get('FV_DRIVE_QUOTA', str(QUOTA))))
    args = ap.parse_args()
    DATA = os.path.abspath(args.data or tempfile.mkdtemp(prefix='fv-server-'))
    QUOTA = args.quota
    os.makedirs(DATA, exist_ok=True)
    load()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    log('serving on http://127.0.0.1:%d/ with data in %s' % (args.port, DATA))
    server.serve_forever()


if __name__ == '__main__':
    main()

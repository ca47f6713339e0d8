// Backend stand-in for tests: one HTTPS server (port 443) that plays every REST host the app calls
// (chosen by the Host header) and the socket.io chat server of chat-server.example, Pushy's device
// registration and a placeholder static map renderer. It replaces the real backend, Pushy's server
// and the map renderer, which can't be reached here. State lives in memory, seeded from
// seed.json; nothing is written to disk. See ../README.md.
'use strict';

const fs = require('fs');
const path = require('path');
const https = require('https');
const crypto = require('crypto');
const zlib = require('zlib');
const { Server } = require('socket.io');

const ADDR = process.env.STUB_ADDR || '127.0.0.1';
const PORT = 443; // the app's URLs carry no port
const TLS_DIR = path.join(__dirname, '..', 'tls');
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));

const TOKEN_LIFETIME = 86400; // seconds
const PAGE = 25;

// ---------------------------------------------------------------------------------------------
// helpers

const START = Date.now();
const ago = (minutes) => new Date(START - (minutes || 0) * 60000);
const pad = (n) => String(n).padStart(2, '0');
// "yyyy-MM-dd HH:mm:ss" (UTC): what the chat and room message views parse
function fmtSpace(d) {
    return d.getUTCFullYear() + '-' + pad(d.getUTCMonth() + 1) + '-' + pad(d.getUTCDate()) + ' ' +
        pad(d.getUTCHours()) + ':' + pad(d.getUTCMinutes()) + ':' + pad(d.getUTCSeconds());
}
// "yyyy-MM-ddTHH:mm:ss" (UTC): what the lists (rooms, notifications, mutes) parse
const fmtIso = (d) => fmtSpace(d).replace(' ', 'T');
const newToken = () => crypto.randomBytes(24).toString('hex');

// CRC-32 and a solid-colour PNG for the placeholder photos
const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
    let c = n;
    for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
    return c >>> 0;
});
function crc32(buf) {
    let c = 0xffffffff;
    for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
    return (c ^ 0xffffffff) >>> 0;
}
function pngChunk(type, data) {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type, 'ascii'), data]);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(crc32(td));
    return Buffer.concat([len, td, crc]);
}
function solidPng(hex, width = 64, height = width) {
    const rgb = [1, 3, 5].map((i) => parseInt(hex.substr(i, 2), 16));
    const ihdr = Buffer.alloc(13);
    ihdr.writeUInt32BE(width, 0);
    ihdr.writeUInt32BE(height, 4);
    ihdr[8] = 8; // bit depth
    ihdr[9] = 2; // truecolour RGB
    const row = Buffer.alloc(1 + width * 3);
    for (let x = 0; x < width; x++) row.set(rgb, 1 + x * 3);
    const raw = Buffer.concat(Array(height).fill(row));
    return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
        pngChunk('IHDR', ihdr), pngChunk('IDAT', zlib.deflateSync(raw)), pngChunk('IEND', Buffer.alloc(0))]);
}

// ---------------------------------------------------------------------------------------------
// state

const users = new Map(); // profile id (number) -> user
const tokens = new Map(); // access token -> { id, expires }
const chatTokens = new Map(); // single-use chat token -> profile id
const facebook = new Map(); // Facebook access token -> profile id or null (stand-in for Facebook's check)
const media = new Map(); // DisplayId -> media item
const messages = []; // 1:1 messages
const rooms = new Map(); // room name -> room
const mutes = [];
const storePurchases = new Map(); // purchase token -> { ProductId, used } (the store's records)
let nextMessageId = 70001;
let nextRoomMessageId = 80001;
let nextMediaId = 60001;
let nextGalleryId = 3001;
let nextMuteId = 1;

for (const u of seed.Users) {
    users.set(u.ProfileId, {
        id: u.ProfileId, name: u.ProfileName, password: u.Password, email: u.Email,
        age: u.Age, dateOfBirth: u.DateOfBirth, headline: u.Headline, aboutMe: u.AboutMe,
        profileType: u.ProfileType, online: !!u.Online, imperial: u.Units === 'imperial', winksOff: !!u.WinksOff,
        mainMediaId: u.MainMediaId || '', favourites: [...(u.Favourites || [])], blocked: [], reports: [],
        winked: new Set(), notifications: [], paywallShown: [], pushToken: null,
        features: JSON.parse(JSON.stringify(seed.FeatureSets[u.Features])), activeMicropurchases: [],
        galleries: { public: nextGalleryId++, private: nextGalleryId++ },
    });
}
for (const f of seed.FacebookTokens) facebook.set(f.AccessToken, f.ProfileId);
for (const m of seed.Media) {
    const owner = users.get(m.ProfileId);
    const galleryType = m.Gallery === 'private' ? 1 : 0;
    media.set(m.DisplayId, {
        DisplayId: m.DisplayId, StorageId: 's' + m.DisplayId, ProfileId: m.ProfileId, MediaType: 1, GalleryType: galleryType,
        GalleryId: owner ? owner.galleries[m.Gallery] : 0, DisplayOrder: 0, Rating: 1, MetaData: [],
        IsHidden: false, IsUnlockableForFree: false, CanBeUnlockedSpendingMicropurchase: false,
        bytes: solidPng(m.Color), contentType: 'image/png',
    });
}
for (const w of seed.Winks) users.get(w.From).winked.add(w.To);
for (const n of seed.Notifications) addNotification(n.To, n.From, n.Type, n.Text, ago(n.MinutesAgo), n.New);
for (const m of seed.Messages) {
    messages.push({ MessageId: String(nextMessageId++), FromId: String(m.From), ToId: String(m.To), MessageType: m.Type,
        Message: m.Message, DateSent: fmtSpace(ago(m.MinutesAgo)), DateRead: m.Read ? fmtSpace(ago(m.MinutesAgo)) : '',
        IPCountry: 'GB', ShowOffPlatformServiceDisclaimer: false });
}
for (const r of seed.Rooms) {
    rooms.set(r.Name, { name: r.Name, image: r.Image, apps: r.Apps, members: new Set(r.Members), admins: r.Admins,
        lastRead: new Map(), messages: [] });
}
for (const m of seed.RoomMessages) addRoomMessage(rooms.get(m.Room), users.get(m.From), m.Type, m.Message, ago(m.MinutesAgo));
for (const m of seed.Mutes) addMute(m.ProfileId, m.Room, m.MutedBy, m.Reason, ago(m.MinutesAgo), m.Hours);
for (const p of seed.StorePurchases) storePurchases.set(p.PurchaseToken, { ProductId: p.ProductId, used: false });

function addNotification(toId, fromId, type, text, date, isNew) {
    const to = users.get(toId);
    if (to) to.notifications.unshift({ fromId, Type: type, Text: text, DateAdded: fmtIso(date), New: isNew !== false });
}

function addRoomMessage(room, sender, type, text, date) {
    const msg = { MessageId: String(nextRoomMessageId++), Room: room.name, SenderId: String(sender.id), DateSent: fmtSpace(date),
        Message: text, MessageType: type, GroupingId: '', RepliesTo: '', Read: false, ShowOffPlatformServiceDisclaimer: false,
        SenderName: sender.name, SenderImage: sender.mainMediaId, sent: date };
    room.messages.push(msg);
    return msg;
}

function addMute(profileId, roomName, mutedById, reason, date, hours) {
    const target = users.get(profileId);
    const by = users.get(mutedById);
    const mute = { Id: nextMuteId++, ProfileId: profileId, RoomName: roomName || '', ProfileName: target ? target.name : '',
        Added: fmtIso(date), Until: hours > 0 ? fmtIso(new Date(date.getTime() + hours * 3600000)) : '',
        MutedBy: mutedById, MutedByName: by ? by.name : '', Reason: reason || '',
        until: hours > 0 ? date.getTime() + hours * 3600000 : 0 };
    mutes.push(mute);
    return mute;
}

const activeMute = (m) => m.until === 0 || m.until > Date.now();
const isMuted = (id, roomName) => mutes.some((m) => m.ProfileId === id && activeMute(m) && (m.RoomName === '' || m.RoomName === roomName));
const blockedBetween = (a, b) => a.blocked.includes(b.id) || b.blocked.includes(a.id);
const userByName = (name) => [...users.values()].find((u) => u.name.toLowerCase() === String(name || '').toLowerCase());
const isOnline = (u) => u.online || connectedUsers.has(u.id);
const galleryMedia = (galleryId) => [...media.values()].filter((m) => m.GalleryId === galleryId)
    .sort((a, b) => a.DisplayOrder - b.DisplayOrder);

function mediaJson(m) {
    const { bytes, contentType, ...rest } = m;
    return rest;
}

function photoLimit(user, galleryType) {
    // private limit: features 2 (member) / 3 (VIP); public: 4 / 5. The highest selected one counts.
    const ids = galleryType === 1 ? [2, 3] : [4, 5];
    return user.features.filter((f) => ids.includes(f.FeatureId) && f.Selected).reduce((max, f) => Math.max(max, f.Limit), 0);
}

function winkStatus(from, to) {
    if (to.winksOff) return 3;
    return from.winked.has(to.id) ? 2 : 0;
}

function profileJson(viewer, u) {
    const publicMedia = galleryMedia(u.galleries.public);
    return { DateOfBirth: u.dateOfBirth, Age: u.age, IsTravelling: false, ProfileId: String(u.id), ProfileName: u.name,
        ProfileType: u.profileType, IsOnline: isOnline(u), MainMediaId: u.mainMediaId, IsFavourite: viewer.favourites.includes(u.id),
        HasPublicAdultPictures: publicMedia.some((m) => m.Rating === 5), Distance: '', NumericDistance: 0, AboutMe: u.aboutMe,
        PartnerProfileName: '', Headline: u.headline, WinkStatus: winkStatus(viewer, u), WinkDate: '', WinkSeenDate: '',
        LastActive: fmtIso(new Date()), Details: [] };
}

function roomJson(viewer, room) {
    const joined = room.members.has(viewer.id);
    const lastRead = room.lastRead.get(viewer.id) || 0;
    const last = room.messages[room.messages.length - 1];
    return { Name: room.name, UnreadCount: joined ? room.messages.filter((m) => +m.MessageId > lastRead && m.SenderId !== String(viewer.id)).length : 0,
        Joined: joined ? 1 : 0, Apps: room.apps, Image: room.image,
        LastMessage: last ? { MessageId: last.MessageId, SenderId: last.SenderId, Sent: fmtIso(last.sent), TextMsg: last.Message,
            MessageType: last.MessageType, RepliesTo: last.RepliesTo } : null };
}

const status = (ok, code, extra) => Object.assign({ FailureReason: ok ? '' : (extra && extra.Message) || '', Success: ok,
    IsValid: ok, StatusCode: code, ErrorCodes: [] }, extra || {});

// ---------------------------------------------------------------------------------------------
// HTTP plumbing

const HOSTS = {
    'account-live.backend.example': 'account',
    'profile-live.backend.example': 'profile',
    'feature-live.backend.example': 'features',
    'media-live.backend.example': 'media',
    'media-live-r.chatsite.example': 'mediaload',
    'comms-live.backend.example': 'comms',
    'billing-live.backend.example': 'billing',
    'chatter-live.backend.example': 'chatter',
    'api.pushy.me': 'pushy',
    'api.mapbox.com': 'mapbox',
};

const routes = []; // [service, method, regex, handler, needsAuth]
const route = (service, method, pattern, handler, needsAuth = true) =>
    routes.push([service, method, new RegExp('^' + pattern + '$'), handler, needsAuth]);

function send(res, code, body, type) {
    const data = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
    res.writeHead(code, { 'Content-Type': type || 'application/json; charset=utf-8', 'Content-Length': data.length });
    res.end(data);
}

function parseForm(buf) {
    const out = {};
    for (const [k, v] of new URLSearchParams(buf.toString('utf8'))) out[k] = v;
    return out;
}

function parseMultipart(buf, contentType) {
    const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(contentType || '');
    if (!m) return [];
    const boundary = Buffer.from('--' + (m[1] || m[2]));
    const parts = [];
    let pos = buf.indexOf(boundary);
    while (pos >= 0) {
        const start = pos + boundary.length;
        if (buf.slice(start, start + 2).toString() === '--') break;
        const next = buf.indexOf(boundary, start);
        if (next < 0) break;
        const part = buf.slice(start + 2, next - 2); // skip CRLF after boundary and before the next
        const sep = part.indexOf('\r\n\r\n');
        const head = part.slice(0, sep).toString('utf8');
        const name = /name="([^"]*)"/i.exec(head);
        const filename = /filename="([^"]*)"/i.exec(head);
        const ctype = /content-type:\s*([^\r\n]+)/i.exec(head);
        parts.push({ name: name && name[1], filename: filename && filename[1], contentType: ctype && ctype[1].trim(), data: part.slice(sep + 4) });
        pos = next;
    }
    return parts;
}

function handle(req, res, body) {
    const host = String(req.headers.host || '').split(':')[0].toLowerCase();
    const url = new URL(req.url, 'https://' + (host || 'localhost'));
    const service = HOSTS[host];
    const p = url.pathname.replace(/^\/+/, '');
    const auth = /^Bearer\s+(.+)$/i.exec(req.headers.authorization || '');
    const session = auth && tokens.get(auth[1]);
    const me = session && session.expires > Date.now() ? users.get(session.id) : null;
    for (const [svc, method, re, handler, needsAuth] of routes) {
        if (svc !== service && !(svc === 'media' && service === 'mediaload' && p.startsWith('media/'))) continue;
        if (method !== req.method) continue;
        const match = re.exec(p);
        if (!match) continue;
        if (needsAuth && !me) return send(res, 401, { Message: 'Authorization has been denied for this request.' });
        const params = match.slice(1).map((s) => decodeURIComponent(s));
        return handler({ req, res, url, q: url.searchParams, body, me, params });
    }
    send(res, 404, status(false, 404, { Message: 'No such endpoint on the stand-in: ' + req.method + ' ' + host + '/' + p }));
}

// ---------------------------------------------------------------------------------------------
// account host

function issueToken(res, user) {
    const token = newToken();
    tokens.set(token, { id: user.id, expires: Date.now() + TOKEN_LIFETIME * 1000 });
    send(res, 200, { access_token: token, token_type: 'bearer', expires_in: TOKEN_LIFETIME, userName: user.name });
}

route('account', 'POST', 'auth/token', ({ res, body }) => {
    const f = parseForm(body);
    if (f.grant_type !== 'password') {
        return send(res, 400, { error: 'unsupported_grant_type', error_description: 'The grant type is not supported.' });
    }
    const u = userByName(f.username);
    if (!u || u.password !== f.password) {
        return send(res, 400, { error: 'invalid_grant', error_description: 'The user name or password is incorrect.' });
    }
    issueToken(res, u);
}, false);

route('account', 'POST', 'externalauth/token', ({ res, body }) => {
    const f = parseForm(body);
    if (f.provider !== 'Facebook' || !facebook.has(f.access_token)) {
        return send(res, 400, { error: 'invalid_grant', error_description: 'The Facebook login could not be checked.' });
    }
    const id = facebook.get(f.access_token);
    if (id === null) {
        return send(res, 400, { error: 'facebook_new_user', error_description: 'No account belongs to this Facebook user yet.' });
    }
    issueToken(res, users.get(id));
}, false);

route('account', 'GET', 'auth/postlogin', ({ res }) => send(res, 200, status(true, 200)));

route('account', 'GET', 'auth/chat', ({ res, me }) => {
    const token = newToken();
    chatTokens.set(token, me.id);
    send(res, 200, { Token: token });
});

route('account', 'GET', 'account/me', ({ res, me }) => send(res, 200, { Username: me.name }));

route('account', 'GET', 'email', ({ res, me }) =>
    send(res, 200, { FailureReason: '', Message: '', Success: true, Email: me.email, Status: 0, StatusCode: 200, ErrorCodes: [] }));

route('account', 'POST', 'password/resetemail', ({ res, body }) => {
    const f = parseForm(body);
    const u = f.ProfileName ? userByName(f.ProfileName)
        : [...users.values()].find((x) => x.email.toLowerCase() === String(f.Email || '').toLowerCase());
    if (!u) return send(res, 422, status(false, 422, { Message: 'No account with this name or e-mail.' }));
    send(res, 200, status(true, 200)); // the stand-in sends no e-mail
}, false);

// ---------------------------------------------------------------------------------------------
// profile host

route('profile', 'GET', 'profile', ({ res, q, me }) => {
    const u = users.get(parseInt(q.get('profileId'), 10));
    if (!u || blockedBetween(me, u)) return send(res, 404, { Success: false, StatusCode: 404, Profile: null });
    send(res, 200, { Success: true, StatusCode: 200, Profile: profileJson(me, u) });
});

route('profile', 'GET', 'profile/id', ({ res, q }) => {
    const u = userByName(q.get('profileName'));
    if (!u) return send(res, 404, { ProfileId: '0', Success: false, StatusCode: 404 });
    send(res, 200, { ProfileId: String(u.id), Success: true, StatusCode: 200 });
});

route('profile', 'GET', 'settings', ({ res, me }) =>
    send(res, 200, { Settings: [{ Id: 2, Options: [{ Id: 0, Selected: me.imperial }, { Id: 1, Selected: !me.imperial }] }] }));

route('profile', 'GET', 'favourites', ({ res, q, me }) => {
    const offset = parseInt(q.get('rowOffset') || '0', 10);
    const size = parseInt(q.get('pageSize') || '100', 10);
    const types = q.getAll('profileTypes').map(Number);
    const ids = me.favourites.filter((id) => users.has(id) && (!types.length || types.includes(users.get(id).profileType)));
    send(res, 200, { Profiles: ids.slice(offset, offset + size) });
});

route('profile', 'PUT', 'favourites', ({ res, q, me }) => {
    const u = users.get(parseInt(q.get('profileId'), 10));
    if (!u || u.id === me.id) return send(res, 404, status(false, 404, { Message: 'No such profile.' }));
    if (!me.favourites.includes(u.id)) {
        me.favourites.push(u.id);
        addNotification(u.id, me.id, 'Favourite', me.name + ' added you to favourites', new Date(), true);
    }
    send(res, 200, status(true, 200));
});

route('profile', 'DELETE', 'favourites', ({ res, q, me }) => {
    const id = parseInt(q.get('profileId'), 10);
    me.favourites = me.favourites.filter((x) => x !== id);
    send(res, 200, status(true, 200));
});

route('profile', 'POST', 'report', ({ res, body, me }) => {
    let r;
    try { r = JSON.parse(body.toString('utf8')); } catch (e) { r = null; }
    if (!r || !users.has(parseInt(r.ProfileId, 10))) return send(res, 400, status(false, 400, { Message: 'Bad report.' }));
    me.reports.push({ ProfileId: parseInt(r.ProfileId, 10), ReportReason: r.ReportReason, Comments: r.Comments || '' });
    send(res, 200, status(true, 200));
});

route('profile', 'POST', 'block', ({ res, q, me }) => {
    const u = users.get(parseInt(q.get('profileId'), 10));
    if (!u || u.id === me.id) return send(res, 404, status(false, 404, { Message: 'No such profile.' }));
    if (!me.blocked.includes(u.id)) {
        if (me.blocked.length >= seed.BlockLimit) return send(res, 402, status(false, 402, { Message: 'Block limit reached.' }));
        me.blocked.push(u.id);
        me.favourites = me.favourites.filter((x) => x !== u.id);
    }
    send(res, 200, status(true, 200));
});

for (const kind of ['current', 'temporary']) {
    route('profile', 'PUT', 'location/' + kind, ({ res, q, me }) => {
        const lat = parseFloat(q.get('latitude'));
        const lng = parseFloat(q.get('longitude'));
        const valid = Number.isFinite(lat) && Number.isFinite(lng);
        if (valid) me.location = { lat, lng, kind };
        send(res, valid ? 200 : 400, { IsInVipHotspot: false, Location: {}, IsValid: valid, Success: valid, StatusCode: valid ? 200 : 400 });
    });
}

route('profile', 'PUT', 'action/PaywallShown', ({ res, q, me }) => {
    me.paywallShown.push({ featureId: parseInt(q.get('featureId'), 10), platform: q.get('platform'), at: fmtIso(new Date()) });
    send(res, 200, status(true, 200));
});

// ---------------------------------------------------------------------------------------------
// features host

route('features', 'GET', 'features', ({ res, q, me }) => {
    const only = q.get('onlySelected') === 'true';
    send(res, 200, { Features: me.features.filter((f) => !only || f.Selected) });
});

// ---------------------------------------------------------------------------------------------
// media hosts

function ownMedia(ctx) {
    const m = media.get(ctx.params[0]);
    if (!m || m.ProfileId !== ctx.me.id) {
        send(ctx.res, 404, { DisplayId: ctx.params[0], MetaData: [], Message: 'No such media.', Success: false, StatusCode: 404 });
        return null;
    }
    return m;
}

const mediaUpdate = (m, message) => ({ DisplayId: m.DisplayId, MetaData: m.MetaData, Message: message || '', Success: true, StatusCode: 200 });

for (const kind of ['private', 'public']) {
    route('media', 'GET', 'usermedia/images/' + kind, ({ res, q, me }) => {
        const offset = parseInt(q.get('rowOffset') || '0', 10);
        const size = parseInt(q.get('pageSize') || '100', 10);
        const galleryId = me.galleries[kind];
        send(res, 200, { GalleryId: galleryId, Media: galleryMedia(galleryId).slice(offset, offset + size).map(mediaJson) });
    });
}

route('media', 'POST', 'usermedia/media', ({ req, res, q, body, me }) => {
    const galleryId = parseInt(q.get('galleryId'), 10);
    const kind = galleryId === me.galleries.public ? 'public' : galleryId === me.galleries.private ? 'private' : null;
    const file = parseMultipart(body, req.headers['content-type']).find((x) => x.name === 'fileData');
    if (!kind || !file || !file.data.length) return send(res, 400, { DisplayId: null, Message: 'Bad upload.', Success: false, StatusCode: 400 });
    const galleryType = kind === 'private' ? 1 : 0;
    const count = galleryMedia(galleryId).length;
    if (count >= photoLimit(me, galleryType)) {
        return send(res, 402, { DisplayId: null, Message: 'Photo limit reached.', Success: false, StatusCode: 402 });
    }
    const id = String(nextMediaId++);
    media.set(id, { DisplayId: id, StorageId: 's' + id, ProfileId: me.id, MediaType: 1, GalleryType: galleryType, GalleryId: galleryId,
        DisplayOrder: count, Rating: 1, MetaData: [], IsHidden: false, IsUnlockableForFree: false,
        CanBeUnlockedSpendingMicropurchase: false, bytes: file.data,
        contentType: file.contentType && file.contentType.startsWith('image/') && file.contentType !== 'image/*' ? file.contentType : 'image/jpeg' });
    if (!me.mainMediaId && kind === 'public') me.mainMediaId = id;
    send(res, 200, { DisplayId: id, Success: true, StatusCode: 200 });
});

route('media', 'GET', 'usermedia/media/([^/]+)', (ctx) => {
    const m = ownMedia(ctx);
    if (m) send(ctx.res, 200, mediaUpdate(m));
});

route('media', 'DELETE', 'usermedia/media/([^/]+)', (ctx) => {
    const m = ownMedia(ctx);
    if (!m) return;
    media.delete(m.DisplayId);
    galleryMedia(m.GalleryId).forEach((x, i) => { x.DisplayOrder = i; });
    if (ctx.me.mainMediaId === m.DisplayId) {
        const next = galleryMedia(ctx.me.galleries.public)[0];
        ctx.me.mainMediaId = next ? next.DisplayId : '';
    }
    send(ctx.res, 200, status(true, 200));
});

route('media', 'PUT', 'usermedia/media/([^/]+)', (ctx) => {
    const m = ownMedia(ctx);
    if (!m) return;
    let patches;
    try { patches = JSON.parse(ctx.body.toString('utf8')); } catch (e) { patches = null; }
    if (!Array.isArray(patches)) return send(ctx.res, 400, Object.assign(mediaUpdate(m, 'Bad metadata patch.'), { Success: false, StatusCode: 400 }));
    for (const patch of patches) {
        const name = String(patch.Name || patch.name || '').toLowerCase();
        if (name === 'displayorder' && patch.DisplayOrder) {
            const list = galleryMedia(m.GalleryId).filter((x) => x !== m);
            const order = Math.max(0, Math.min(list.length, parseInt(patch.DisplayOrder.Order, 10) || 0));
            list.splice(order, 0, m);
            list.forEach((x, i) => { x.DisplayOrder = i; });
        } else if (name === 'filter' && patch.Filter) {
            m.MetaData = m.MetaData.filter((x) => x.Name !== 'filter');
            m.MetaData.push({ Name: 'filter', Type: String(patch.Filter.Type), Value: String(patch.Filter.Value), Remove: !!patch.Filter.Remove });
        } else {
            return send(ctx.res, 400, Object.assign(mediaUpdate(m, 'Unknown metadata: ' + name), { Success: false, StatusCode: 400 }));
        }
    }
    send(ctx.res, 200, mediaUpdate(m));
});

route('media', 'PUT', 'usermedia/media/([^/]+)/makemain', (ctx) => {
    const m = ownMedia(ctx);
    if (!m) return;
    ctx.me.mainMediaId = m.DisplayId;
    send(ctx.res, 200, mediaUpdate(m));
});

route('media', 'PUT', 'usermedia/media/([^/]+)/gallery/(\\d+)/order/(\\d+)', (ctx) => {
    const m = ownMedia(ctx);
    if (!m) return;
    const galleryId = parseInt(ctx.params[1], 10);
    const kind = galleryId === ctx.me.galleries.public ? 'public' : galleryId === ctx.me.galleries.private ? 'private' : null;
    if (!kind) return send(ctx.res, 404, status(false, 404, { Message: 'No such gallery.' }));
    const galleryType = kind === 'private' ? 1 : 0;
    if (m.GalleryId !== galleryId) {
        if (galleryMedia(galleryId).length >= photoLimit(ctx.me, galleryType)) {
            return send(ctx.res, 402, status(false, 402, { Message: 'Photo limit reached.' }));
        }
        const from = m.GalleryId;
        m.GalleryId = galleryId;
        m.GalleryType = galleryType;
        galleryMedia(from).forEach((x, i) => { x.DisplayOrder = i; });
        if (kind === 'private' && ctx.me.mainMediaId === m.DisplayId) {
            const next = galleryMedia(ctx.me.galleries.public)[0];
            ctx.me.mainMediaId = next ? next.DisplayId : '';
        }
    }
    const list = galleryMedia(galleryId).filter((x) => x !== m);
    list.splice(Math.min(list.length, parseInt(ctx.params[2], 10)), 0, m);
    list.forEach((x, i) => { x.DisplayOrder = i; });
    send(ctx.res, 200, status(true, 200));
});

// image bytes, on both media hosts (size and cropping are ignored: the stored bytes come back)
route('media', 'GET', 'media/([^/]+)/cropped', ({ res, params }) => {
    const m = media.get(params[0]);
    if (!m) return send(res, 404, status(false, 404, { Message: 'No such media.' }));
    send(res, 200, m.bytes, m.contentType);
}, false);

// ---------------------------------------------------------------------------------------------
// comms host

route('comms', 'GET', 'winks/status', ({ res, q, me }) => {
    const u = users.get(parseInt(q.get('theirProfileId'), 10));
    if (me.winksOff) return send(res, 403, { WinkStatus: 3, Success: false, StatusCode: 403 });
    if (!u || u.id === me.id || blockedBetween(me, u)) return send(res, 404, { WinkStatus: 3, Success: false, StatusCode: 404 });
    send(res, 200, { WinkStatus: winkStatus(me, u), Success: true, StatusCode: 200 });
});

route('comms', 'POST', 'winks', ({ res, q, me }) => {
    const u = users.get(parseInt(q.get('theirProfileId'), 10));
    if (me.winksOff) return send(res, 403, { WinkStatus: 3, Success: false, StatusCode: 403 });
    if (!u || u.id === me.id || blockedBetween(me, u)) return send(res, 404, { WinkStatus: 3, Success: false, StatusCode: 404 });
    const current = winkStatus(me, u);
    if (current !== 0) return send(res, 200, { WinkStatus: current, Success: false, StatusCode: 200 });
    me.winked.add(u.id);
    addNotification(u.id, me.id, 'Wink', me.name + ' winked at you', new Date(), true);
    send(res, 200, { WinkStatus: 0, Success: true, StatusCode: 200 }); // 0: the wink went out
});

route('comms', 'GET', 'notifications/all', ({ res, me }) => {
    const items = me.notifications.slice().sort((a, b) => b.DateAdded.localeCompare(a.DateAdded)).filter((n) => users.has(n.fromId) && !blockedBetween(me, users.get(n.fromId))).map((n) => {
        const from = users.get(n.fromId);
        return { Text: n.Text, DateAdded: n.DateAdded, New: n.New, IsOnline: isOnline(from), Type: n.Type,
            ProfileId: from.id, ProfileName: from.name, MainMediaId: from.mainMediaId };
    });
    send(res, 200, { Items: items, AllItemsCount: items.length, NewItemsCount: items.filter((n) => n.New).length, ViewsHidden: false });
});

route('comms', 'PUT', 'notifications/all/seen', ({ res, me }) => {
    me.notifications.forEach((n) => { n.New = false; });
    send(res, 200, status(true, 200));
});

// ---------------------------------------------------------------------------------------------
// billing host

route('billing', 'GET', 'micropayments/ActiveMicropurchases', ({ res, me }) =>
    send(res, 200, { ActiveMicropurchases: me.activeMicropurchases }));

route('billing', 'GET', 'api/android/AvailableMicropayments', ({ res }) => send(res, 200, seed.AvailableMicropayments));

// Verifies a store purchase: {"ProductId": "...", "PurchaseToken": "..."}. The stand-in can't ask a
// store, so only purchase tokens the store side has recorded (POST stub/store/purchases below)
// pass, once each; everything else is refused with 422 (which reaches the app as an error).
route('billing', 'POST', 'api/android/Micropurchase', ({ res, body, me }) => {
    let p;
    try { p = JSON.parse(body.toString('utf8')); } catch (e) { p = null; }
    const token = p && (p.PurchaseToken || p.purchaseToken);
    const productId = p && (p.ProductId || p.productId);
    const record = token && storePurchases.get(token);
    const product = seed.AvailableMicropayments.find((x) => x.ProductName === productId);
    if (!record || record.used || record.ProductId !== productId || !product) {
        return send(res, 422, status(false, 422, { Message: 'The purchase could not be verified.' }));
    }
    record.used = true;
    me.activeMicropurchases.push({ EndDate: fmtIso(new Date(Date.now() + product.DurationDays * 86400000)), UsesLeft: product.AmountOfItems,
        Group: product.Group, FeatureId: product.FeatureId, FeatureGroupId: 0, Title: product.Title, Subtitle: product.Subtitle });
    const feature = me.features.find((f) => f.FeatureId === product.FeatureId);
    if (feature) feature.Selected = true;
    send(res, 200, status(true, 200));
});

// Stand-in for the app store's own record of a purchase: a test that hands the app a purchase
// registers it here first ({"PurchaseToken": "...", "ProductId": "..."}). Not an app endpoint.
route('billing', 'POST', 'stub/store/purchases', ({ res, body }) => {
    let p;
    try { p = JSON.parse(body.toString('utf8')); } catch (e) { p = null; }
    if (!p || !p.PurchaseToken || !p.ProductId) return send(res, 400, status(false, 400, { Message: 'PurchaseToken and ProductId needed.' }));
    storePurchases.set(p.PurchaseToken, { ProductId: p.ProductId, used: false });
    send(res, 200, status(true, 200));
}, false);

// ---------------------------------------------------------------------------------------------
// api.pushy.me: stand-in for Pushy's device registration, the one Pushy call the app's SDK makes
// ({sdk, app, appId, platform, androidId} -> {token, auth}). A device keeps its token when it
// registers again; the stand-in sends no pushes.

const pushyDevices = new Map(); // "<appId or app>:<androidId>" -> { token, auth }

route('pushy', 'POST', 'register', ({ res, body }) => {
    let r;
    try { r = JSON.parse(body.toString('utf8')); } catch (e) { r = null; }
    if (!r || !r.androidId) return send(res, 400, { error: 'The device has no androidId.' });
    const key = (r.appId || r.app) + ':' + r.androidId;
    if (!pushyDevices.has(key)) pushyDevices.set(key, { token: crypto.randomBytes(11).toString('hex'), auth: newToken() });
    send(res, 200, pushyDevices.get(key));
}, false);

// ---------------------------------------------------------------------------------------------
// api.mapbox.com: stand-in for the static map renderer. No map is drawn: a placeholder PNG in one
// colour, of the WIDTHxHEIGHT the URL asks for.

const MAP_COLOR = '#d8e4c0';

route('mapbox', 'GET', 'styles/v1/mapbox/[^/]+/static/.+/(\\d+)x(\\d+)', ({ res, params }) =>
    send(res, 200, solidPng(MAP_COLOR, +params[0], +params[1]), 'image/png'), false);

// ---------------------------------------------------------------------------------------------
// chatter host: 1:1 messages

const TYPES = ['Text', 'Image', 'Location'];

function checkMessageBody(type, text) {
    if (!text) return 'Empty message.';
    if (type === 'Location' && !/^-?\d+(\.\d+)?,-?\d+(\.\d+)?$/.test(text)) return 'A location is "lat,lng".';
    if (type === 'Image' && !media.has(text)) return 'No such media.';
    return null;
}

const socketMessage = (m) => ({ data: { nummsg: m.MessageId, user: m.FromId, to: m.ToId, command: m.MessageType, MessageType: m.MessageType,
    message: m.Message, DateSent: m.DateSent, DateRead: m.DateRead, IPCountry: m.IPCountry } });

route('chatter', 'GET', 'profiles/(\\d+)/messages', ({ res, q, me, params }) => {
    const other = String(params[0]);
    const cursor = parseInt(q.get('timestamp') || '0', 10); // 0: newest page; else the Timestamp of the previous page
    const all = messages.filter((m) => (m.FromId === String(me.id) && m.ToId === other) || (m.FromId === other && m.ToId === String(me.id)))
        .filter((m) => cursor === 0 || +m.MessageId < cursor);
    const page = all.slice(-PAGE);
    send(res, 200, { OtherProfileId: other, Timestamp: page.length ? +page[0].MessageId : 0, Messages: page, HasMore: all.length > page.length });
});

route('chatter', 'POST', 'messages/send/([^/]+)/(\\d+)', ({ res, body, me, params }) => {
    const [type, toId] = params;
    const to = users.get(parseInt(toId, 10));
    const text = body.toString('utf8');
    if (!to || !TYPES.includes(type)) return send(res, 404, { MessageId: null, Success: false, StatusCode: 404 });
    if (blockedBetween(me, to)) return send(res, 403, { MessageId: null, Success: false, StatusCode: 403 });
    const bad = checkMessageBody(type, text);
    if (bad) return send(res, 400, { MessageId: null, Success: false, StatusCode: 400, Message: bad });
    const m = { MessageId: String(nextMessageId++), FromId: String(me.id), ToId: String(to.id), MessageType: type, Message: text,
        DateSent: fmtSpace(new Date()), DateRead: '', IPCountry: 'GB', ShowOffPlatformServiceDisclaimer: false };
    messages.push(m);
    io.to('user:' + to.id).emit('msgserv', socketMessage(m));
    io.to('user:' + me.id).emit('msgrecs', socketMessage(m));
    send(res, 200, { MessageId: m.MessageId, Success: true, StatusCode: 200 });
});

route('chatter', 'PUT', 'messages/read/(\\d+)', ({ res, me, params }) => {
    const m = messages.find((x) => x.MessageId === params[0]);
    if (!m || m.ToId !== String(me.id)) return send(res, 404, status(false, 404, { Message: 'No such message.' }));
    if (!m.DateRead) {
        m.DateRead = fmtSpace(new Date());
        io.to('user:' + m.FromId).emit('msgread', { messageid: m.MessageId, otherprofileid: String(me.id), DateRead: m.DateRead });
    }
    send(res, 200, status(true, 200));
});

// ---------------------------------------------------------------------------------------------
// chatter host: conversations list (ChatListPresenter). A deleted conversation stays hidden until
// a newer message comes.

const CHATS_PAGE = 20;
const deletedChats = new Map(); // "<me>:<other>" -> id of the last message hidden by the delete

function conversationsOf(me) {
    const mine = String(me.id);
    const last = new Map(); // other id -> newest message
    for (const m of messages) {
        const other = m.FromId === mine ? m.ToId : m.ToId === mine ? m.FromId : null;
        if (other !== null && +m.MessageId > (deletedChats.get(mine + ':' + other) || 0)) last.set(other, m);
    }
    return [...last.entries()].sort((a, b) => +b[1].MessageId - +a[1].MessageId).map(([other, m]) => {
        const u = users.get(+other);
        return {
            Unread: messages.filter((x) => x.FromId === other && x.ToId === mine && !x.DateRead).length,
            LastMessage: { MessageId: m.MessageId, FromId: m.FromId, MessageType: m.MessageType, Message: m.Message,
                DateSent: m.DateSent, DateRead: m.DateRead },
            Other: { ProfileId: other, ProfileName: u ? u.name : '', MainMediaId: u ? u.mainMediaId : '',
                IsOnline: u ? isOnline(u) : false, IsFavourite: me.favourites.includes(+other) },
        };
    });
}

function readConversation(me, other) {
    for (const m of messages) {
        if (m.FromId === other && m.ToId === String(me.id) && !m.DateRead) {
            m.DateRead = fmtSpace(new Date());
            io.to('user:' + m.FromId).emit('msgread', { messageid: m.MessageId, otherprofileid: String(me.id), DateRead: m.DateRead });
        }
    }
}

route('chatter', 'GET', 'conversations/list', ({ res, q, me }) => {
    const page = parseInt(q.get('page') || '0', 10);
    const all = conversationsOf(me);
    send(res, 200, { Conversations: all.slice(page * CHATS_PAGE, (page + 1) * CHATS_PAGE),
        HasMore: all.length > (page + 1) * CHATS_PAGE, User: String(me.id) });
});

route('chatter', 'PUT', 'conversations/read/(\\d+)', ({ res, me, params }) => {
    readConversation(me, params[0]);
    send(res, 200, status(true, 200));
});

route('chatter', 'PUT', 'conversations/allread', ({ res, me }) => {
    for (const c of conversationsOf(me)) readConversation(me, c.Other.ProfileId);
    send(res, 200, status(true, 200));
});

route('chatter', 'DELETE', 'conversations/(\\d+)', ({ res, me, params }) => {
    const c = conversationsOf(me).find((x) => x.Other.ProfileId === params[0]);
    if (!c) return send(res, 404, status(false, 404, { Message: 'No such conversation.' }));
    deletedChats.set(me.id + ':' + params[0], +c.LastMessage.MessageId);
    send(res, 200, status(true, 200));
});

// ---------------------------------------------------------------------------------------------
// chatter host: rooms and mutes

const ROOMS_PAGE = 20;
const findRoom = (name) => [...rooms.values()].find((r) => r.name.toLowerCase() === String(name).toLowerCase());

route('chatter', 'GET', 'rooms/public', ({ res, q, me }) => {
    const page = parseInt(q.get('page') || '0', 10);
    send(res, 200, [...rooms.values()].slice(page * ROOMS_PAGE, (page + 1) * ROOMS_PAGE).map((r) => roomJson(me, r)));
});

route('chatter', 'GET', 'search/rooms/public/([^/]+)', ({ res, me, params }) => {
    const term = params[0].toLowerCase();
    send(res, 200, { PublicRoomList: [...rooms.values()].filter((r) => r.name.toLowerCase().includes(term)).map((r) => roomJson(me, r)), HasMore: false });
});

route('chatter', 'PUT', 'rooms/join/([^/]+)', ({ res, me, params }) => {
    const room = findRoom(params[0]);
    if (!room) return send(res, 404, status(false, 404, { Message: 'No such room.' }));
    if (room.apps !== 1 && !room.members.has(me.id)) return send(res, 403, status(false, 403, { Message: 'This room is restricted.' }));
    room.members.add(me.id);
    send(res, 200, status(true, 200));
});

route('chatter', 'GET', 'rooms/joined', ({ res, q, me }) => {
    const page = parseInt(q.get('page') || '0', 10);
    const joined = [...rooms.values()].filter((r) => r.members.has(me.id));
    send(res, 200, joined.slice(page * ROOMS_PAGE, (page + 1) * ROOMS_PAGE).map((r) => roomJson(me, r)));
});

route('chatter', 'PUT', 'rooms/leave/([^/]+)', ({ res, me, params }) => {
    const room = findRoom(params[0]);
    if (!room) return send(res, 404, status(false, 404, { Message: 'No such room.' }));
    room.members.delete(me.id);
    send(res, 200, status(true, 200));
});

route('chatter', 'PUT', 'rooms/([^/]+)/read', ({ res, me, params }) => {
    const room = findRoom(params[0]);
    if (!room) return send(res, 404, status(false, 404, { Message: 'No such room.' }));
    const last = room.messages[room.messages.length - 1];
    if (last) room.lastRead.set(me.id, +last.MessageId);
    send(res, 200, status(true, 200));
});

function memberRoom(ctx) {
    const room = findRoom(ctx.params[0]);
    if (!room) {
        send(ctx.res, 404, status(false, 404, { Message: 'No such room.' }));
        return null;
    }
    if (room.apps !== 1 && !room.members.has(ctx.me.id)) {
        send(ctx.res, 403, status(false, 403, { Message: 'This room is restricted.' }));
        return null;
    }
    return room;
}

route('chatter', 'GET', 'rooms/([^/]+)/messages', (ctx) => {
    const room = memberRoom(ctx);
    if (!room) return;
    const cursor = parseInt(ctx.q.get('timestamp') || '0', 10);
    const all = room.messages.filter((m) => cursor === 0 || +m.MessageId < cursor);
    const page = all.slice(-PAGE).map(({ sent, ...m }) => m);
    if (cursor === 0 && room.messages.length) room.lastRead.set(ctx.me.id, +room.messages[room.messages.length - 1].MessageId);
    send(ctx.res, 200, { Timestamp: page.length ? +page[0].MessageId : 0, Messages: page, HasMore: all.length > page.length });
});

route('chatter', 'POST', 'rooms/([^/]+)/send/([^/]+)', (ctx) => {
    const room = memberRoom(ctx);
    if (!room) return;
    const type = ctx.params[1];
    const text = ctx.body.toString('utf8');
    if (!TYPES.includes(type)) return send(ctx.res, 404, { MessageId: null, Success: false, StatusCode: 404 });
    if (!room.members.has(ctx.me.id)) return send(ctx.res, 403, { MessageId: null, Success: false, StatusCode: 403, Message: 'Join the room first.' });
    if (isMuted(ctx.me.id, room.name)) return send(ctx.res, 403, { MessageId: null, Success: false, StatusCode: 403, Message: 'You are muted.' });
    const bad = checkMessageBody(type, text);
    if (bad) return send(ctx.res, 400, { MessageId: null, Success: false, StatusCode: 400, Message: bad });
    const m = addRoomMessage(room, ctx.me, type, text, new Date());
    const payload = { data: { MessageId: m.MessageId, Room: m.Room, SenderId: m.SenderId, SenderName: m.SenderName, SenderImage: m.SenderImage,
        RepliesTo: m.RepliesTo, MessageType: m.MessageType, Message: m.Message, DateSent: m.DateSent } };
    for (const id of room.members) if (id !== ctx.me.id) io.to('rooms:' + id).emit('roommsg', payload);
    send(ctx.res, 200, { MessageId: m.MessageId, Success: true, StatusCode: 200 });
});

route('chatter', 'GET', 'rooms/participants2/([^/]+)', (ctx) => {
    const room = memberRoom(ctx);
    if (!room) return;
    const onlineOnly = ctx.q.get('filter') === 'o';
    const people = [...room.members].map((id) => users.get(id)).filter((u) => u && (!onlineOnly || isOnline(u)));
    send(ctx.res, 200, { RoomName: room.name, Participants: people.map((u) => ({ ProfileId: String(u.id), ProfileName: u.name, MainMediaId: u.mainMediaId })),
        AdminRights: room.admins[String(ctx.me.id)] || '' });
});

route('chatter', 'GET', 'muted', ({ res, me }) => {
    const mine = mutes.filter((m) => m.MutedBy === me.id && activeMute(m)).map(({ until, ...m }) => m);
    send(res, 200, { MutedInRoom: mine.filter((m) => m.RoomName !== ''), MutedGlobally: mine.filter((m) => m.RoomName === '') });
});

function mute(ctx, roomName, otherId) {
    const target = users.get(parseInt(otherId, 10));
    if (!target) return send(ctx.res, 404, status(false, 404, { Message: 'No such profile.' }));
    const isAdmin = roomName ? !!(findRoom(roomName) && findRoom(roomName).admins[String(ctx.me.id)])
        : [...rooms.values()].some((r) => r.admins[String(ctx.me.id)]);
    if (!isAdmin) return send(ctx.res, 403, status(false, 403, { Message: 'No moderation rights.' }));
    const name = roomName ? findRoom(roomName).name : '';
    for (let i = mutes.length - 1; i >= 0; i--) if (mutes[i].ProfileId === target.id && mutes[i].RoomName === name) mutes.splice(i, 1);
    addMute(target.id, name, ctx.me.id, ctx.body.toString('utf8'), new Date(), parseInt(ctx.q.get('hours') || '0', 10));
    send(ctx.res, 200, status(true, 200));
}

function unmute(ctx, roomName, otherId) {
    const id = parseInt(otherId, 10);
    const i = mutes.findIndex((m) => m.ProfileId === id && m.MutedBy === ctx.me.id && m.RoomName.toLowerCase() === roomName.toLowerCase());
    if (i < 0) return send(ctx.res, 404, status(false, 404, { Message: 'No such mute.' }));
    mutes.splice(i, 1);
    send(ctx.res, 200, status(true, 200));
}

route('chatter', 'POST', 'mute/global/(\\d+)', (ctx) => mute(ctx, '', ctx.params[0]));
route('chatter', 'POST', 'mute/room/([^/]+)/(\\d+)', (ctx) => mute(ctx, ctx.params[0], ctx.params[1]));
route('chatter', 'DELETE', 'mute/global/(\\d+)', (ctx) => unmute(ctx, '', ctx.params[0]));
route('chatter', 'DELETE', 'mute/room/([^/]+)/(\\d+)', (ctx) => unmute(ctx, ctx.params[0], ctx.params[1]));

// ---------------------------------------------------------------------------------------------
// server + socket.io chat

const server = https.createServer({ key: fs.readFileSync(path.join(TLS_DIR, 'key.pem')), cert: fs.readFileSync(path.join(TLS_DIR, 'cert.pem')) },
    (req, res) => {
        const chunks = [];
        req.on('data', (c) => chunks.push(c));
        req.on('end', () => {
            res.on('finish', () => console.log(req.method, (req.headers.host || '') + req.url, res.statusCode));
            try {
                handle(req, res, Buffer.concat(chunks));
            } catch (e) {
                console.error(e);
                send(res, 500, status(false, 500, { Message: 'Stand-in error: ' + e.message }));
            }
        });
    });

// socket.io 4 speaking the Engine.IO 3 protocol of the app's socket.io-client 1.x
const io = new Server(server, { allowEIO3: true, pingInterval: 25000, pingTimeout: 20000 });
const connectedUsers = new Map(); // profile id -> number of authenticated sockets

io.on('connection', (socket) => {
    let userId = null;
    const keepAlive = setInterval(() => socket.emit('chat_ping', { data: 'ping' }), 30000);

    socket.on('initialize', () => socket.emit('initialized', { data: 'Connect Stage 2' }));

    socket.on('chatauthenticate', (data) => {
        const d = typeof data === 'string' ? JSON.parse(data) : (data || {});
        const id = chatTokens.get(d.Token);
        if (id === undefined) return socket.emit('unauthorized', { message: 'Invalid chat token.' });
        chatTokens.delete(d.Token); // single use
        if (userId !== null) leave();
        userId = id;
        connectedUsers.set(id, (connectedUsers.get(id) || 0) + 1);
        socket.join('user:' + id);
        if (d.UsingRooms) socket.join('rooms:' + id);
        socket.emit('chatauthenticated', { user: String(id) });
    });

    socket.on('typing', (to) => {
        if (userId !== null && to !== undefined && to !== null) io.to('user:' + String(to)).emit('typing', String(userId));
    });

    socket.on('token-chat', (data) => {
        if (userId === null || !data) return;
        users.get(userId).pushToken = data.token; // kept only; the stand-in sends no pushes
        console.log('token-chat', userId, data.token);
    });

    socket.on('chat_pong', () => {});
    socket.on('msgdiscon', () => socket.disconnect(true));

    function leave() {
        const left = (connectedUsers.get(userId) || 1) - 1;
        if (left > 0) connectedUsers.set(userId, left); else connectedUsers.delete(userId);
        socket.leave('user:' + userId);
        socket.leave('rooms:' + userId);
        userId = null;
    }

    socket.on('disconnect', () => {
        clearInterval(keepAlive);
        if (userId !== null) leave();
    });
});

server.listen(PORT, ADDR, () => console.log('backend stand-in listening on https://' + ADDR + ':' + PORT));

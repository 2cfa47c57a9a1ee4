// Stand-in for the app's Parse backend: seeds the local parse-server with the Parse Config keys
// and the read-only classes the Android app reads. Safe to run again: config keys that already
// exist are kept, and a class is seeded only while it is empty.
const crypto = require('crypto');

const URL = process.env.LANSARO_PARSE_URL || 'http://127.0.0.1:1337/parse';
const HEADERS = {
  'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID',
  'X-Parse-Master-Key': 'lansaro-local-master-key',
  'Content-Type': 'application/json',
};

async function call(method, path, body) {
  const res = await fetch(URL + path, { method, headers: HEADERS, body: body && JSON.stringify(body) });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${res.status} ${JSON.stringify(json)}`);
  return json;
}
const create = async (cls, obj) => (await call('POST', `/classes/${cls}`, obj)).objectId;
const isEmpty = async (cls) => (await call('GET', `/classes/${cls}?limit=1&keys=objectId`)).results.length === 0;
const pointer = (className, objectId) => ({ __type: 'Pointer', className, objectId });

const CONFIG = {
  AppointmentURL: 'http://127.0.0.1/appointments',
  BankName: 'Example Local Bank',
  BankAccountNumber: '000123456789',
  BankRountingCode: '000000000',
  BankIBAN: 'XX00 TEST 0000 0000 0000 00',
  BankSwift: 'EXMPXX00',
  BankOtherDescription: 'Stand-in bank details. Write your tracking number in the transfer note.',
  IsLive: true,
  LiveText_English: 'Live now: open Q&A evening',
  LiveText_Farsi: 'پخش زنده: شب پرسش و پاسخ',
  LiveURL: 'http://127.0.0.1/live',
  AndroidAppURL: 'http://127.0.0.1/android-app',
};

const EVENTS = [
  { type: 'workshop', index: 1, isBanner: true, isFree: false, price: 450,
    courseName: 'awow', courseNameFA: 'ای واو',
    name: 'Advanced WOW Workshop', nameFA: 'کارگاه پیشرفته واو',
    eventDate: 'March 12 - 14, 2027', eventDateFA: '۲۱ تا ۲۳ اسفند ۱۴۰۵',
    location: 'Toronto, Canada', locationFA: 'تورنتو، کانادا',
    longDescription: 'Three-day advanced workshop. Open to graduates of the WOW workshop.',
    longDescriptionFA: 'کارگاه پیشرفته سه روزه، برای فارغ‌التحصیلان کارگاه واو.',
    locationURL: 'http://127.0.0.1/maps/toronto-centre', webinarURL: '' },
  { type: 'workshop', index: 2, isBanner: false, isFree: true, price: 0,
    courseName: 'intro', courseNameFA: 'مقدماتی',
    name: 'Introductory Workshop', nameFA: 'کارگاه مقدماتی',
    eventDate: 'February 6, 2027', eventDateFA: '۱۷ بهمن ۱۴۰۵',
    location: 'Vancouver, Canada', locationFA: 'ونکوور، کانادا',
    longDescription: 'A free one-day workshop for newcomers.',
    longDescriptionFA: 'کارگاه رایگان یک روزه برای تازه‌واردان.',
    locationURL: 'http://127.0.0.1/maps/vancouver-hall', webinarURL: '' },
  { type: 'seminar', index: 3, isBanner: false, isFree: false, price: 40,
    courseName: 'seminar', courseNameFA: 'سمینار',
    name: 'Evening Seminar', nameFA: 'سمینار شبانه',
    eventDate: 'January 22, 2027', eventDateFA: '۲ بهمن ۱۴۰۵',
    location: 'Los Angeles, USA', locationFA: 'لس آنجلس، آمریکا',
    longDescription: 'A two-hour seminar with questions and answers.',
    longDescriptionFA: 'سمینار دو ساعته همراه با پرسش و پاسخ.',
    locationURL: 'http://127.0.0.1/maps/la-auditorium', webinarURL: 'http://127.0.0.1/webinar/evening-seminar' },
  { type: 'seminar', index: 4, isBanner: false, isFree: true, price: 0,
    courseName: 'open', courseNameFA: 'آزاد',
    name: 'Free Open Evening', nameFA: 'شب آزاد رایگان',
    eventDate: 'January 8, 2027', eventDateFA: '۱۸ دی ۱۴۰۵',
    location: 'Online', locationFA: 'آنلاین',
    longDescription: 'A free online evening to meet the team.',
    longDescriptionFA: 'یک شب رایگان آنلاین برای آشنایی با گروه.',
    locationURL: '', webinarURL: 'http://127.0.0.1/webinar/open-evening' },
];

const CONTENTS = [
  ['video', true, 0, 'Welcome Video', 'ویدیوی خوش‌آمد', 'welcome.mp4'],
  ['video', false, 9.99, 'Guided Session', 'جلسه راهنما', 'guided-session.mp4'],
  ['audio', true, 0, 'Morning Meditation', 'مراقبه صبحگاهی', 'morning-meditation.mp3'],
  ['audio', false, 4.99, 'Evening Reflection', 'تأمل شبانه', 'evening-reflection.mp3'],
  ['book', true, 0, 'Starter Guide', 'راهنمای شروع', 'starter-guide.pdf'],
  ['book', false, 14.99, 'Workbook', 'کتاب کار', 'workbook.pdf'],
].map(([type, isFree, price, name, nameFA, file], i) => ({
  type, isFree, price, name, nameFA, index: i + 1, isBanner: i === 0, isHidden: false, hidePrice: false,
  language: 'English', languageFA: 'انگلیسی',
  description: `${name} (${type}, ${isFree ? 'free' : 'paid'}).`, descriptionFA: `${nameFA}`,
  contentUrl: `http://127.0.0.1/media/${file}`, contentUrlFA: `http://127.0.0.1/media/fa/${file}`,
}));
// related1..3 of each content, as indexes into CONTENTS.
const RELATED = [[2, 4, 1], [0, 3], [3, 0], [2, 5], [5, 0], [4]];

const ALL_WORKSHOPS = [
  ['wow', 'Toronto', 'تورنتو', 'March 7 - 9, 2025', '۱۷ تا ۱۹ اسفند ۱۴۰۳'],
  ['wow', 'Toronto', 'تورنتو', 'October 3 - 5, 2025', '۱۱ تا ۱۳ مهر ۱۴۰۴'],
  ['wow', 'Los Angeles', 'لس آنجلس', 'May 16 - 18, 2025', '۲۶ تا ۲۸ اردیبهشت ۱۴۰۴'],
  ['him', 'Vancouver', 'ونکوور', 'April 11 - 13, 2025', '۲۲ تا ۲۴ فروردین ۱۴۰۴'],
  ['awow', 'London', 'لندن', 'June 6 - 8, 2025', '۱۶ تا ۱۸ خرداد ۱۴۰۴'],
  ['ahim', 'Toronto', 'تورنتو', 'September 5 - 7, 2025', '۱۴ تا ۱۶ شهریور ۱۴۰۴'],
].map(([workshopType, workshopLocationEN, workshopLocationFA, workshopDateEN, workshopDateFA]) =>
  ({ workshopType, workshopLocationEN, workshopLocationFA, workshopDateEN, workshopDateFA }));

// Classes the app or the cloud code write, created up front so reads before the first write work.
const SCHEMAS = {
  PurchasedItems: {
    user: { type: 'Pointer', targetClass: '_User' }, content: { type: 'Pointer', targetClass: 'Contents' },
    event: { type: 'Pointer', targetClass: 'SeminarsEvents' }, questions: { type: 'Pointer', targetClass: 'WorkshopQuestions' },
    type: { type: 'String' }, paymentType: { type: 'String' }, ticketNumber: { type: 'String' },
    ticketCount: { type: 'Number' }, ticketQR: { type: 'File' }, isPaymentDone: { type: 'Boolean' },
    isApproved: { type: 'Boolean' }, isGift: { type: 'Boolean' }, isHidden: { type: 'Boolean' },
    giftReceiverFullName: { type: 'String' }, giftReceiverEmail: { type: 'String' },
  },
  WorkshopQuestions: {
    previousCourseLocation: { type: 'String' }, previousCourseDate: { type: 'String' },
    user: { type: 'Pointer', targetClass: '_User' }, event: { type: 'Pointer', targetClass: 'SeminarsEvents' },
  },
};

async function main() {
  const config = (await call('GET', '/config')).params || {};
  const missing = Object.fromEntries(Object.entries(CONFIG).filter(([k]) => !(k in config)));
  if (Object.keys(missing).length) await call('PUT', '/config', { params: missing });

  const { results } = await call('GET', '/schemas');
  const existing = new Set(results.map((s) => s.className));
  for (const [className, fields] of Object.entries(SCHEMAS)) {
    if (!existing.has(className)) await call('POST', `/schemas/${className}`, { className, fields });
  }

  if (!existing.has('SeminarsEvents') || await isEmpty('SeminarsEvents')) {
    for (const e of EVENTS) await create('SeminarsEvents', { ...e, isHidden: false });
  }
  if (!existing.has('Contents') || await isEmpty('Contents')) {
    const ids = [];
    for (const c of CONTENTS) ids.push(await create('Contents', c));
    for (const [i, rel] of RELATED.entries()) {
      const body = {};
      rel.forEach((r, n) => { body[`related${n + 1}`] = pointer('Contents', ids[r]); });
      await call('PUT', `/classes/Contents/${ids[i]}`, body);
    }
  }
  if (!existing.has('AllWorkshops') || await isEmpty('AllWorkshops')) {
    for (const w of ALL_WORKSHOPS) await create('AllWorkshops', w);
  }
  if (!existing.has('Testimonials') || await isEmpty('Testimonials')) {
    const username = 'testimonial.author@example.org';
    const where = encodeURIComponent(JSON.stringify({ username }));
    const [found] = (await call('GET', `/users?where=${where}`)).results;
    const author = found || await call('POST', '/users', {
      username, email: username,
      password: crypto.randomBytes(12).toString('hex'), firstName: 'Sara', lastName: 'Example',
      dateOfBirth: { __type: 'Date', iso: '1985-04-02T00:00:00.000Z' },
      ACL: { '*': { read: true } },
    });
    const user = pointer('_User', author.objectId);
    await create('Testimonials', { text: 'The introductory workshop was warm and well organised.', isApproved: true, user });
    await create('Testimonials', { text: 'Waiting for review: this one is not approved yet.', isApproved: false, user });
  }
  console.log('seed: done');
}

main().catch((err) => {
  console.error('seed failed:', err.message);
  process.exit(1);
});

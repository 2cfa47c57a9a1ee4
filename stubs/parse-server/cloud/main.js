// Stand-in for the app's Parse backend: cloud functions the Android app calls, for local use.
// Nothing here charges money: the payment service (card charges, stored cards) is not rebuilt, so
// BuyContent, BuyEventWorkshop and CreateCustomer always fail and change nothing.
//
// PurchasedItems rows written by BuyEventWorkshop_Free, and the Library "Events" branch each one
// reaches (LibraryFrament.onItemClick; LibraryAdapter shows the matching status line):
//   - free seminar ticket from WorkShopDetail {UserId, ContentId, TicketCount}:
//       isPaymentDone true, isApproved true, isGift false   -> TicketActivity ("approved")
//   - registration paid in cash {..., PaymentType "cash"/"CASH"} (any event):
//       isPaymentDone false, isApproved false               -> BankInfo ("pending payment")
//   - registration of a free workshop, not a gift, not cash (PaymentType "CREDITCARD"):
//       isPaymentDone true, isApproved false                -> "pending for approval" toast
//   - gift registration of a free workshop {IsGift true, GiftFullName "..."}:
//       isPaymentDone true, isApproved true, isGift true    -> "gifted to <GiftFullName>" toast
// BuyContent_Free rows have type "Content" and go to the Library "Media" list (LibraryDetail).
const crypto = require('crypto');

const MASTER = { useMasterKey: true };

function fail(message) {
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, message);
}

// The caller must be the user named by UserId (or use the master key); returns that user.
async function buyer(request) {
  const id = request.params.UserId;
  if (!id) fail('UserId is required');
  if (!request.master && (!request.user || request.user.id !== id)) fail('UserId is not the logged-in user');
  return new Parse.Query(Parse.User).get(id, MASTER);
}

async function getObject(className, id, what) {
  if (!id) fail(what + ' is required');
  return new Parse.Query(className).get(id, MASTER);
}

function readableBy(user) {
  const acl = new Parse.ACL();
  acl.setReadAccess(user, true);
  return acl;
}

Parse.Cloud.define('LoginUser', async (request) => {
  const { username, password } = request.params;
  if (!username || !password) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Invalid username/password.');
  return Parse.User.logIn(username, password); // a wrong password rejects with code 101
});

Parse.Cloud.define('BuyContent_Free', async (request) => {
  const user = await buyer(request);
  const content = await getObject('Contents', request.params.ContentId, 'ContentId');
  if (content.get('isFree') !== true) fail('This item is not free');
  const owned = await new Parse.Query('PurchasedItems')
    .equalTo('user', user).equalTo('content', content).first(MASTER);
  if (!owned) {
    const item = new Parse.Object('PurchasedItems');
    item.set({
      user, content, type: 'Content', paymentType: 'free',
      isPaymentDone: true, isApproved: true, isGift: false, isHidden: false,
    });
    item.setACL(readableBy(user));
    await item.save(null, MASTER);
  }
  user.addUnique('purchasedItemsObjectIds', content.id);
  await user.save(null, MASTER);
  return 'done';
});

// Called with {UserId, ContentId, TicketCount} by WorkShopDetail (free seminars) and with
// {UserId, ContentId, IsGift, GiftFullName, GiftEmail, QuestionID, PaymentType} by
// RegistrationPayment / RegistrationYesPayment (free events, or any event paid in cash).
Parse.Cloud.define('BuyEventWorkshop_Free', async (request) => {
  const p = request.params;
  const user = await buyer(request);
  const event = await getObject('SeminarsEvents', p.ContentId, 'ContentId');
  const registration = p.QuestionID !== undefined || p.PaymentType !== undefined;
  const paymentType = registration ? String(p.PaymentType || '').toLowerCase() : 'free';
  const cash = paymentType === 'cash';
  if (event.get('isFree') !== true && !cash) fail('This event is not free');
  const isGift = registration && p.IsGift === true;

  const item = new Parse.Object('PurchasedItems');
  item.set({
    user, event,
    type: String(event.get('type') || '').toLowerCase() === 'workshop' ? 'Workshop' : 'Seminar',
    paymentType,
    ticketCount: Math.max(1, parseInt(p.TicketCount, 10) || 1),
    ticketNumber: 'LS-' + crypto.randomInt(10000000, 100000000),
    isGift,
    isPaymentDone: !cash,
    // Plain tickets and gifts are approved at once; other registrations wait for a person.
    isApproved: !registration || (isGift && !cash),
    isHidden: false,
  });
  if (isGift && p.GiftFullName) item.set('giftReceiverFullName', String(p.GiftFullName));
  if (isGift && p.GiftEmail) item.set('giftReceiverEmail', String(p.GiftEmail));
  if (registration && p.QuestionID) {
    const questions = await getObject('WorkshopQuestions', p.QuestionID, 'QuestionID');
    questions.set({ user, event });
    questions.setACL(new Parse.ACL(user)); // the answers are private to the user
    await questions.save(null, MASTER);
    item.set('questions', questions);
  }
  item.setACL(readableBy(user));
  await item.save(null, MASTER);
  return 'done';
});

// Would charge a card or keep one with the payment service: not available here.
for (const name of ['BuyContent', 'BuyEventWorkshop', 'CreateCustomer']) {
  Parse.Cloud.define(name, async () => fail('Payment is not available on this stand-in backend'));
}

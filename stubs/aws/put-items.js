// Puts tips and messages into the AWS stand-in through the DynamoDB API, as a tip provider would.
// Usage: node put-items.js <items.json> [port]. The file maps a table name to a list of items,
// e.g. {"TipsTable": [{"Type": "free", "MonthDayMatchNb": 121701, "Match": "A - B", ...}],
//       "MsgTable": [{"Type": "free_subs", "Msg": "Message1"}]}
'use strict';
const dynamoCall = require('./dynamodb-call');
const fs = require('fs');
const path = require('path');

const items = JSON.parse(fs.readFileSync(process.argv[2], 'utf8'));
const port = Number(process.argv[3] || 18443);
const ca = fs.readFileSync(path.join(__dirname, '../../target/aws-stub/cert.pem'));

function putItem(table, item) {
  const Item = {};
  for (const [k, v] of Object.entries(item)) Item[k] = typeof v === 'number' ? { N: String(v) } : { S: String(v) };
  return dynamoCall(port, ca, 'PutItem', { TableName: table, Item });
}

(async () => {
  for (const [table, list] of Object.entries(items)) {
    for (const item of list) await putItem(table, item);
    console.log(`${table}: ${list.length} item(s) put`);
  }
})().catch((e) => { console.error(e.message); process.exit(1); });

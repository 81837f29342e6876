// Stand-in for the AWS services the app calls (DynamoDB, Cognito Identity, SNS), on one HTTPS port
// of 127.0.0.1. DynamoDB requests go to dynalite, in memory in this process; Cognito Identity and
// SNS are small in-memory services of our own. Usage: node server.js <port> <cert dir>
'use strict';
const https = require('https');
const fs = require('fs');
const crypto = require('crypto');
const dynalite = require('dynalite');
const dynamoCall = require('./dynamodb-call');

const port = Number(process.argv[2] || 18443);
const certDir = process.argv[3] || '.';

// What the app's owner created in the account: the identity pool, the GCM platform application and
// the topics the app names (Constants.IDENTITY_POOL_ID, SNS_Helpers).
const REGION = 'eu-west-1';
const ACCOUNT = '123456789012';
const identityPools = new Set(['eu-west-1:YOUR_IDENTITY_POOL_ID']);
const platformApps = new Set([`arn:aws:sns:${REGION}:${ACCOUNT}:app/GCM/BettingTips-SNS`]);
const topics = new Set([0, 1].map(i => `arn:aws:sns:${REGION}:${ACCOUNT}:BettingTipsMixed-SNS_Topic_${i}`));

const identities = new Set();
const endpoints = new Map(); // endpoint ARN -> {app, attributes}
const subscriptions = new Map(); // subscription ARN -> {topic, endpoint}

const dynamo = dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 });

function cognito(target, body, res) {
  const reply = (status, obj) => {
    res.writeHead(status, { 'Content-Type': 'application/x-amz-json-1.1' });
    res.end(JSON.stringify(obj));
  };
  const notFound = (message) => reply(400, { __type: 'ResourceNotFoundException', message });
  if (target === 'GetId') {
    if (!identityPools.has(body.IdentityPoolId)) return notFound(`IdentityPool '${body.IdentityPoolId}' not found.`);
    const id = `${REGION}:${crypto.randomUUID()}`;
    identities.add(id);
    return reply(200, { IdentityId: id });
  }
  if (target === 'GetCredentialsForIdentity') {
    if (!identities.has(body.IdentityId)) return notFound(`Identity '${body.IdentityId}' not found.`);
    return reply(200, {
      IdentityId: body.IdentityId,
      Credentials: {
        AccessKeyId: 'ASIA' + crypto.randomBytes(8).toString('hex').toUpperCase(),
        SecretKey: crypto.randomBytes(30).toString('base64'),
        SessionToken: crypto.randomBytes(60).toString('base64'),
        Expiration: Math.floor(Date.now() / 1000) + 3600,
      },
    });
  }
  reply(400, { __type: 'InvalidAction', message: `Unknown operation ${target}` });
}

const xml = (s) => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');

function sns(params, res) {
  const action = params.get('Action');
  const ok = (inner) => {
    res.writeHead(200, { 'Content-Type': 'text/xml' });
    res.end(`<${action}Response xmlns="http://sns.amazonaws.com/doc/2010-03-31/"><${action}Result>${inner}</${action}Result>` +
      `<ResponseMetadata><RequestId>${crypto.randomUUID()}</RequestId></ResponseMetadata></${action}Response>`);
  };
  const error = (status, code, message) => {
    res.writeHead(status, { 'Content-Type': 'text/xml' });
    res.end(`<ErrorResponse><Error><Type>Sender</Type><Code>${code}</Code><Message>${xml(message)}</Message></Error>` +
      `<RequestId>${crypto.randomUUID()}</RequestId></ErrorResponse>`);
  };
  const endpointArn = params.get('EndpointArn');
  const endpoint = endpoints.get(endpointArn);

  if (action === 'CreatePlatformEndpoint') {
    const app = params.get('PlatformApplicationArn');
    const token = params.get('Token');
    if (!platformApps.has(app)) return error(404, 'NotFound', 'PlatformApplication does not exist');
    if (!token) return error(400, 'InvalidParameter', 'Invalid parameter: Token Reason: cannot be empty');
    for (const [arn, e] of endpoints) {
      if (e.app === app && e.attributes.Token === token) {
        // The same token again: the same endpoint, unless its attributes differ (disabled).
        if (e.attributes.Enabled === 'true') return ok(`<EndpointArn>${arn}</EndpointArn>`);
        return error(400, 'InvalidParameter',
          `Invalid parameter: Token Reason: Endpoint ${arn} already exists with the same Token, but different attributes.`);
      }
    }
    const arn = `${app.replace(':app/', ':endpoint/')}/${crypto.randomUUID()}`;
    endpoints.set(arn, { app, attributes: { Token: token, Enabled: 'true' } });
    return ok(`<EndpointArn>${arn}</EndpointArn>`);
  }
  if (action === 'GetEndpointAttributes') {
    if (!endpoint) return error(404, 'NotFound', 'Endpoint does not exist');
    const entries = Object.entries(endpoint.attributes)
      .map(([k, v]) => `<entry><key>${k}</key><value>${xml(v)}</value></entry>`).join('');
    return ok(`<Attributes>${entries}</Attributes>`);
  }
  if (action === 'SetEndpointAttributes') {
    if (!endpoint) return error(404, 'NotFound', 'Endpoint does not exist');
    for (let i = 1; params.has(`Attributes.entry.${i}.key`); i++) {
      endpoint.attributes[params.get(`Attributes.entry.${i}.key`)] = params.get(`Attributes.entry.${i}.value`);
    }
    return ok('');
  }
  if (action === 'Subscribe') {
    const topic = params.get('TopicArn');
    if (!topics.has(topic)) return error(404, 'NotFound', 'Topic does not exist');
    if (params.get('Protocol') !== 'application' || !endpoints.has(params.get('Endpoint'))) {
      return error(400, 'InvalidParameter', 'Invalid parameter: Endpoint');
    }
    const arn = `${topic}:${crypto.randomUUID()}`;
    subscriptions.set(arn, { topic, endpoint: params.get('Endpoint') });
    return ok(`<SubscriptionArn>${arn}</SubscriptionArn>`);
  }
  error(400, 'InvalidAction', `The action ${action} is not valid for this web service.`);
}

const server = https.createServer({
  key: fs.readFileSync(`${certDir}/key.pem`),
  cert: fs.readFileSync(`${certDir}/cert.pem`),
}, (req, res) => {
  const target = req.headers['x-amz-target'] || '';
  if (target.startsWith('DynamoDB_')) {
    dynamo.emit('request', req, res);
    return;
  }
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const body = Buffer.concat(chunks).toString();
    try {
      if (target.startsWith('AWSCognitoIdentityService.')) {
        cognito(target.split('.')[1], JSON.parse(body || '{}'), res);
      } else {
        sns(new URLSearchParams(body), res);
      }
    } catch (e) {
      res.writeHead(500);
      res.end(String(e));
    }
  });
});

// The two tables that TipsTable and MsgTable name, created empty.
const createTable = (definition) => dynamoCall(port, fs.readFileSync(`${certDir}/cert.pem`), 'CreateTable', definition);

server.listen(port, '127.0.0.1', async () => {
  const throughput = { ReadCapacityUnits: 5, WriteCapacityUnits: 5 };
  await createTable({
    TableName: 'TipsTable',
    AttributeDefinitions: [{ AttributeName: 'Type', AttributeType: 'S' }, { AttributeName: 'MonthDayMatchNb', AttributeType: 'N' }],
    KeySchema: [{ AttributeName: 'Type', KeyType: 'HASH' }, { AttributeName: 'MonthDayMatchNb', KeyType: 'RANGE' }],
    ProvisionedThroughput: throughput,
  });
  await createTable({
    TableName: 'MsgTable',
    AttributeDefinitions: [{ AttributeName: 'Type', AttributeType: 'S' }],
    KeySchema: [{ AttributeName: 'Type', KeyType: 'HASH' }],
    ProvisionedThroughput: throughput,
  });
  console.log(`AWS stand-in listening on https://127.0.0.1:${port}`);
});

// One DynamoDB API call to the AWS stand-in (dynalite checks that an AWS4 Authorization header is
// there, not its signature). Used by server.js to create its tables and by put-items.js.
'use strict';
const https = require('https');

module.exports = function dynamoCall(port, ca, operation, body) {
  return new Promise((resolve, reject) => {
    const req = https.request({
      host: '127.0.0.1', port, method: 'POST', path: '/', ca,
      headers: {
        'Content-Type': 'application/x-amz-json-1.0',
        'X-Amz-Target': `DynamoDB_20120810.${operation}`,
        'X-Amz-Date': new Date().toISOString().replace(/[-:]|\.\d+/g, ''),
        Authorization: 'AWS4-HMAC-SHA256 Credential=owner/20260101/eu-west-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0',
      },
    }, (res) => {
      let text = '';
      res.on('data', (c) => (text += c));
      res.on('end', () => (res.statusCode === 200 ? resolve(text) : reject(new Error(`${operation}: ${text}`))));
    });
    req.on('error', reject);
    req.end(JSON.stringify(body));
  });
};

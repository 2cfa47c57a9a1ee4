// Stand-in for the app's Parse backend: the real parse-server on a local PostgreSQL, for
// development and tests only. Everything listens on 127.0.0.1. server.sh starts it with the
// data folder as working directory, so uploaded files land in <data folder>/files.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = Number(process.env.LANSARO_PARSE_PORT || 1337);
const PG_PORT = Number(process.env.LANSARO_PG_PORT || 5433);

// The app's keys (src/main/java/com/lansaro/fragments/AppConfig.java) and a local master key.
const config = {
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  restAPIKey: 'YOUR_PARSE_CLIENT_KEY', // the same value, for curl's X-Parse-REST-API-Key
  masterKey: 'lansaro-local-master-key',
  serverURL: `http://127.0.0.1:${PORT}/parse`,
  databaseURI: `postgres://postgres@127.0.0.1:${PG_PORT}/lansaro`,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  // The app saves objects of classes nobody created first (WorkshopQuestions, Testimonials).
  allowClientClassCreation: true,
  // Testimonials show their author's first name to other users, as users used to be public.
  enforcePrivateUsers: false,
};

async function main() {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(PORT, '127.0.0.1', () => console.log(`parse-server on ${config.serverURL}`));
}

main().catch((err) => {
  console.error(err);
  process.exit(1);
});

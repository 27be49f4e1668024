// Stand-in for the rhyme web service that RhymesActivity asks (API_URL). It hands the rhyme work
// on to the npm package `rhymes` and its CMU pronouncing dictionary.
// GET /rhymejson/word/WORD answers 200 with [[rhyme, pronunciation, syllables], ...] or 404 for
// a word the dictionary lacks. Usage: node server.js [port] (default 80, as API_URL names none).
'use strict';
var http = require('http');
var rhymes = require('rhymes');
var dict = require('cmu-pronouncing-dictionary');

var PATH = '/rhymejson/word/';

// "K AE1 T" -> [["K", "1AE", "T"]]: a syllable closes at its vowel, trailing consonants join the
// last one, and a vowel's stress digit moves in front of it.
function syllables(pron) {
  var sylls = [];
  var current = [];
  pron.split(' ').forEach(function(phon) {
    var vowel = /^([A-Z]+)([0-2])$/.exec(phon);
    current.push(vowel ? vowel[2] + vowel[1] : phon);
    if (vowel) {
      sylls.push(current);
      current = [];
    }
  });
  if (current.length > 0) {
    if (sylls.length > 0) sylls[sylls.length - 1] = sylls[sylls.length - 1].concat(current);
    else sylls.push(current);
  }
  return sylls;
}

var server = http.createServer(function(req, res) {
  var path = req.url.split('?')[0];
  if (req.method !== 'GET' || path.indexOf(PATH) !== 0) {
    res.writeHead(404);
    return res.end();
  }
  var word = decodeURIComponent(path.slice(PATH.length)).toLowerCase();
  if (!Object.prototype.hasOwnProperty.call(dict, word)) {
    res.writeHead(404, {'Content-Type': 'text/plain'});
    return res.end('Word Not Found');
  }
  var body = rhymes(word).map(function(r) {
    return [r.word, r.pron, syllables(r.pron)];
  });
  res.writeHead(200, {'Content-Type': 'application/json'});
  res.end(JSON.stringify(body));
});

server.listen(Number(process.argv[2]) || 80, '127.0.0.1');

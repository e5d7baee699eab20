// Runs the script of src/main/assets/chess.html with chess.js (path in argv[2]) as the page does,
// and checks the step for window.goStep and the LED bytes sent to AndroidWebView.showInfoFromJs.
const fs = require('fs'), vm = require('vm'), assert = require('assert');
const html = fs.readFileSync(__dirname + '/../../main/assets/chess.html', 'utf8');
const leds = [];
const page = vm.createContext({AndroidWebView: {showInfoFromJs: bytes => leds.push(bytes)}});
vm.runInContext(fs.readFileSync(process.argv[2], 'utf8'), page);
vm.runInContext(html.match(/<script>([\s\S]*)<\/script>/)[1], page);
const run = js => vm.runInContext(js, page);

// chess.com after 1.e4 (castling forced to KQkq as the activity does); the board still at the start
run('chesscomloadfenTochessjs("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1")');
run('checkLed("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR")');
assert.deepStrictEqual(Array.from(leds.pop()), [0, 0, 0, 0, 0x08, 0, 0x08, 0]); // e4, e2
run('checkLed("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR")');
assert.deepStrictEqual(Array.from(leds.pop()), [0, 0, 0, 0, 0, 0, 0, 0]);
// black answers 1...Nc6 on the board; an illegal placement gives no step
assert.strictEqual(run('playchessscomcb("r1bqkbnr/pppppppp/2n5/8/4P3/8/PPPP1PPP/RNBQKBNR")'), 'b8c6');
assert.strictEqual(run('playchessscomcb("rnbqkbnr/pppppppp/8/8/3PP3/8/PPP2PPP/RNBQKBNR")'), null);
// under-promotion with capture
run('chesscomloadfenTochessjs("3r4/4P3/8/8/8/8/k7/4K3 w - - 0 1")');
assert.strictEqual(run('playchessscomcb("3N4/8/8/8/8/8/k7/4K3")'), 'e7d8n');
console.log('chess.html: steps and LEDs right');

// Batch shader: vertex colour plus a second, added colour; textured unless NOTEX is defined.
// Compiled twice, with VERTEX or FRAGMENT defined. Inputs: position, texture coordinates,
// colour, added colour (2, 2, 4 and 4 half floats).
#ifdef VERTEX
attribute vec2 aPosition;
attribute vec2 aTexCoord;
attribute vec4 aColor;
attribute vec4 aColorOffset;
uniform mat4 uMVMatrix;
varying vec2 vTexCoord;
varying vec4 vColor;
varying vec4 vColorOffset;

void main() {
    vTexCoord = aTexCoord;
    vColor = aColor;
    vColorOffset = aColorOffset;
    gl_Position = uMVMatrix * vec4(aPosition, 0.0, 1.0);
}
#endif

#ifdef FRAGMENT
precision mediump float;
varying vec2 vTexCoord;
varying vec4 vColor;
varying vec4 vColorOffset;
#ifndef NOTEX
uniform sampler2D uTexture;
#endif

void main() {
#ifdef NOTEX
    gl_FragColor = vColor + vColorOffset;
#else
    gl_FragColor = texture2D(uTexture, vTexCoord) * vColor + vColorOffset;
#endif
}
#endif

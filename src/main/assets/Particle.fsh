precision mediump float;
uniform vec4 uColor;
uniform sampler2D uTexture;

void main() {
    gl_FragColor = uColor * texture2D(uTexture, gl_PointCoord);
}

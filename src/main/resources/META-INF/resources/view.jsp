<p>placeholder</p>
